package com.peltevio.pointblank.model;

import com.peltevio.pointblank.model.wrappers.DataWrapper;

import rx.functions.Func1;

/**
 * Handler to process a data wrapper and pass on the embedded object
 */
public class DataParserFunc1Handler<T> implements Func1<DataWrapper<T>, T> {

    public DataParserFunc1Handler(){}

    /**
     * Returns the wrapper's data without looking at its error code.
     */
    @Override
    public T call(DataWrapper<T> tDataList) {
        return tDataList.getData();
    }
}
