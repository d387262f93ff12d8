/*
 * Builds image message content from the top-level content string and the extend string in the
 * nested real-data map.
 */
package app.flutter.content;

import com.obronix.common.newimcomponent.net.model.NWImageContent;
import com.obronix.common.nvwa_im.entity.NWChatMessageEntityForFlutter;

import java.util.Map;

public class ImageContentConverter implements ContentConverter {

    @Override
    public void convert(NWChatMessageEntityForFlutter entityForFlutter, Map data) {
        NWImageContent image = new NWImageContent();
        Map content = (Map) data.get("real_data_content_only_for_flutter");
        image.content = (String) data.get("content");
        // A missing nested map throws NullPointerException here, and an extend value that is not a
        // String throws ClassCastException.
        image.extend = (String) content.get("extend");
        entityForFlutter.content = image;
    }

}
