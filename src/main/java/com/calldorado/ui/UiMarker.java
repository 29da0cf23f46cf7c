/*
 * Empty marker interface: it declares no methods, so implementing it only adds a type.
 */
package com.calldorado.ui;

public interface UiMarker {
}
