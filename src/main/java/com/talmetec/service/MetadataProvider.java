package com.talmetec.service;

import com.talmetec.service.sdk.model.EventMetadata;

/**
 * Asked once per event, when the event is handed to the service, so the metadata describes the
 * moment the event happened.
 */
public interface MetadataProvider {

    EventMetadata provideMetadata();
}
