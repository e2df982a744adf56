/*
 * Declares an interface with no methods, so implementers have nothing to provide.
 */
package com.calrino.network.api;

public interface IRequestResouce {
}
