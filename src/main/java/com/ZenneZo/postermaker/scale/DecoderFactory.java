/*
 * Generic factory whose make builds a T; its checked exceptions are those thrown by reflective
 * construction.
 */
package com.ZenneZo.postermaker.scale;

import java.lang.reflect.InvocationTargetException;

public interface DecoderFactory<T> {
    T make() throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException;
}
