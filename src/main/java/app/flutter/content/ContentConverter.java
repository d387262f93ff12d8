/*
 * Fills a chat entity's content from a Flutter-side message map.
 */
package app.flutter.content;

import com.obronix.common.nvwa_im.entity.NWChatMessageEntityForFlutter;

import java.util.Map;

public interface ContentConverter {

    void convert(NWChatMessageEntityForFlutter entityForFlutter, Map data);

}
