/*
 * Declares three folder operations, each void and taking an Event whose Bundle holds inputs and
 * whose Response2 slot carries the result back. Only the network load has @RequestAction and
 * @ValidateFilter.
 */
package mail139.launcher.model.biz;

import android.os.Bundle;

import event.base.Event;

import mail139.launcher.model.base.RequestAction;
import mail139.launcher.model.base.Type;
import mail139.launcher.model.base.ValidateFilter;
import mail139.launcher.net.banner.Response2;

public interface FolderBiz {

    @RequestAction (status = "102101",
            prompt =  "\u54ce\u5440\uff01\u7f51\u7edc\u6709\u95ee\u9898\uff0c\u8bf7\u6c42\u5931\u8d25\uff0c\u91cd\u8bd5\u770b\u770b\u3002")
    @ValidateFilter (type = Type.NETWORK)
    void loadFoldersFromNetwork(Event<Bundle, Response2> event);

    /**
     * Local loading and updating have no NETWORK validation filter attached.
     */
    void loadFoldersFromLocal(Event<Bundle, Response2> event);

    void updateLocalFolders(Event<Bundle, Response2> event);
}
