/*
 * An empty interface that declares no constants or methods.
 */
package com.seltatro.ruulaitv;

public interface IConstant {
}
