/*
 * A named piece of animation content that is told which items come before and after it.
 */
package unnamed;

import java.util.List;

public interface ContentItem {
    String getName();

    void setContents(List<ContentItem> contentsBefore, List<ContentItem> contentsAfter);
}
