/*
 * Builds plain text content from the map's top-level content string only. The nested real-data map
 * is never read, so it may be absent.
 */
package app.flutter.content;

import com.obronix.common.newimcomponent.net.model.BaseMessageContent;
import com.obronix.common.nvwa_im.entity.NWChatMessageEntityForFlutter;

import java.util.Map;

public class TextContentConverter implements ContentConverter {

    @Override
    public void convert(NWChatMessageEntityForFlutter entityForFlutter, Map data) {
        BaseMessageContent baseMessageContent = new BaseMessageContent();
        baseMessageContent.content = (String) data.get("content");
        entityForFlutter.content = baseMessageContent;
    }

}
