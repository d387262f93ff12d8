package com.obronix.common.newimcomponent.api.flutter;

import com.obronix.common.newimcomponent.api.NvwaImService;

/**
 * The IM service as Flutter uses it: message types whose content Dart handles are kept as
 * NwFlutterContentWrapper.
 */
public interface NvwaImFlutterService extends NvwaImService {

    void registerFlutterContentType(int messageType);
}
