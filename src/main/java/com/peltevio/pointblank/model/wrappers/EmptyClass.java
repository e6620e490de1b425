/*
 * Used as the response type for the dynamic calls whose body is not read.
 */
package com.peltevio.pointblank.model.wrappers;

public class EmptyClass {

}
