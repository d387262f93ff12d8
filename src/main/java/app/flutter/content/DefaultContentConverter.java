/*
 * Wraps the raw nested real-data map and the top-level content string unchanged, for message types
 * without a dedicated converter.
 */
package app.flutter.content;

import com.obronix.common.newimcomponent.api.flutter.NwFlutterContentWrapper;
import com.obronix.common.nvwa_im.entity.NWChatMessageEntityForFlutter;

import java.util.Map;

public class DefaultContentConverter implements ContentConverter {

    @Override
    public void convert(NWChatMessageEntityForFlutter entityForFlutter, Map data) {
        NwFlutterContentWrapper content = new NwFlutterContentWrapper();
        // No entry of the nested map is read here, so a missing nested map only leaves
        // realDataContent null instead of throwing.
        content.realDataContent = ((Map) data.get("real_data_content_only_for_flutter"));
        content.content =  (String) data.get("content");
        entityForFlutter.content = content;
    }

}
