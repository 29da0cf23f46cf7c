/*
 * Callback that receives a map from Object keys to String values.
 */
package com.obletia.classes;

import java.util.Map;

public interface LIlistener {
	public void lIresponse(Map<Object, String> lInformation);
}
