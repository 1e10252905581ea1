package com.daltedor.info;

import java.io.Serializable;

/**
 * Declares no fields and only marks the type as Serializable.
 */
public class SerializableMap implements Serializable {

}
