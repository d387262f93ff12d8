/*
 * Builds voice message content from the top-level content string, plus the duration and extend
 * values taken from the nested real-data map.
 */
package app.flutter.content;

import com.obronix.common.newimcomponent.net.model.NWVoiceContent;
import com.obronix.common.nvwa_im.entity.NWChatMessageEntityForFlutter;

import java.util.Map;

public class VoiceContentConverter implements ContentConverter {

    @Override
    public void convert(NWChatMessageEntityForFlutter entityForFlutter, Map data) {
        NWVoiceContent voice = new NWVoiceContent();
        Map content = (Map) data.get("real_data_content_only_for_flutter");
        voice.content = (String) data.get("content");
        // The duration cast accepts only a boxed Double, so an Integer such as 3 throws
        // ClassCastException. A missing nested map throws NullPointerException.
        voice.duration = (Double) content.get("duration");
        voice.extend = (String) content.get("extend");
        entityForFlutter.content = voice;
    }

}
