/*
 * Builds at-mention message content from the top-level content string and the type and users
 * entries of the nested real-data map, then stores it on the entity.
 */
package app.flutter.content;

import com.obronix.common.newimcomponent.net.model.NWAtContent;
import com.obronix.common.nvwa_im.entity.NWChatMessageEntityForFlutter;

import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
public class AtContentConverter implements ContentConverter {

    @Override
    public void convert(NWChatMessageEntityForFlutter entityForFlutter, Map data) {
        NWAtContent at = new NWAtContent();
        // The nested map must be present, because the type and users reads below dereference it
        // and would throw NullPointerException.
        Map content = (Map) data.get("real_data_content_only_for_flutter");
        at.content = (String) data.get("content");
        at.type = (Integer) content.get("type");
        at.users = (List) content.get("users");
        entityForFlutter.content = at;
    }

}
