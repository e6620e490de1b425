/*
 * Lets a list element report the concrete class that represents it.
 */
package com.peltevio.pointblank.model.paging;

public interface PgListElt {

    public Class getConcreteClass();

}
