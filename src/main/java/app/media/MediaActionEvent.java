package app.media;

import com.quatenor.ascy.cmd.case_.MediaItem;

import java.util.List;

/**
 * A request or result passed between album pages, their hosts and the previews through the
 * streams of {@link AppMediaViewModel}. pageId is the page's string resource id; remote tells camera
 * pages from phone pages, home tells pages of the phone album screen from the others.
 * Java, so callers can use both isRemote()/setRemote() and the property form isRemote = x.
 */
public class MediaActionEvent {
    private final int pageId;
    private final String path;
    private boolean remote;
    private boolean home;
    private boolean handled;
    private boolean userAction;

    public MediaActionEvent(int pageId, String path) {
        this.pageId = pageId;
        this.path = path;
    }

    public int getPageId() {
        return pageId;
    }

    /** One file's path, or "" for every selected file of the page. */
    public String getPath() {
        return path;
    }

    public boolean isRemote() {
        return remote;
    }

    public void setRemote(boolean remote) {
        this.remote = remote;
    }

    public boolean isHome() {
        return home;
    }

    public void setHome(boolean home) {
        this.home = home;
    }

    public boolean getHandled() {
        return handled;
    }

    public void setHandled(boolean handled) {
        this.handled = handled;
    }

    public boolean isUserAction() {
        return userAction;
    }

    public void setUserAction(boolean userAction) {
        this.userAction = userAction;
    }

    public static class DeleteRequest extends MediaActionEvent {
        public DeleteRequest(int pageId) {
            this(pageId, "");
        }

        public DeleteRequest(int pageId, String path) {
            super(pageId, path);
        }
    }

    public static class DownloadRequest extends MediaActionEvent {
        public DownloadRequest(int pageId) {
            this(pageId, "");
        }

        public DownloadRequest(int pageId, String path) {
            super(pageId, path);
        }
    }

    public static class ShareRequest extends MediaActionEvent {
        public ShareRequest(int pageId) {
            this(pageId, "");
        }

        public ShareRequest(int pageId, String path) {
            super(pageId, path);
        }
    }

    public static class DeleteResultEvent extends MediaActionEvent {
        public DeleteResultEvent(int pageId, String path) {
            super(pageId, path);
        }
    }

    public static class DownloadResultEvent extends MediaActionEvent {
        public DownloadResultEvent(int pageId, String path) {
            super(pageId, path);
        }
    }

    public static class RefreshFileEvent extends MediaActionEvent {
        public RefreshFileEvent(int pageId, String path) {
            super(pageId, path);
        }
    }

    public static class ListUpdateEvent extends MediaActionEvent {
        private final List<? extends MediaItem> items;

        public ListUpdateEvent(int pageId, List<? extends MediaItem> items) {
            super(pageId, "");
            this.items = items;
        }

        public List<? extends MediaItem> getItems() {
            return items;
        }
    }

    public static class LoadingStateEvent extends MediaActionEvent {
        private final boolean loading;

        public LoadingStateEvent(int pageId, boolean loading) {
            super(pageId, "");
            this.loading = loading;
        }

        public boolean getLoading() {
            return loading;
        }
    }

    public static class LoadStatusEvent extends MediaActionEvent {
        private final int status;

        public LoadStatusEvent(int pageId, int status) {
            super(pageId, "");
            this.status = status;
        }

        public int getStatus() {
            return status;
        }
    }

    /** A page's result after a delete, a closed download dialog or a share: the host leaves edit mode. */
    public static class PageSelectedEvent extends EditCancelled {
        public PageSelectedEvent(int pageId) {
            super(pageId);
        }
    }

    public static class ClearSelectionEvent extends EditCancelled {
        public ClearSelectionEvent() {
            super(-1);
        }
    }

    /** Edit mode of one page switched on or off. */
    public static class EditModeChanged extends MediaActionEvent {
        private final boolean edit;

        public EditModeChanged(int pageId, boolean edit) {
            super(pageId, "");
            this.edit = edit;
        }

        public boolean isEdit() {
            return edit;
        }
    }

    /** Select-all of one page switched on or off. */
    public static class SelectAllChanged extends MediaActionEvent {
        private final boolean selected;

        public SelectAllChanged(int pageId, boolean selected) {
            super(pageId, "");
            this.selected = selected;
        }

        public boolean isSelected() {
            return selected;
        }
    }

    /** Tells the album host to leave edit mode. */
    public static class EditCancelled extends MediaActionEvent {
        public EditCancelled() {
            this(-1);
        }

        public EditCancelled(int pageId) {
            super(pageId, "");
        }
    }

    public static class TabChanged extends MediaActionEvent {
        private final int position;

        public TabChanged(int position) {
            super(-1, "");
            this.position = position;
        }

        public int getPosition() {
            return position;
        }
    }

    public static class SelectionChanged extends MediaActionEvent {
        private final int selectedCount;

        public SelectionChanged(int selectedCount) {
            super(-1, "");
            this.selectedCount = selectedCount;
        }

        public int getSelectedCount() {
            return selectedCount;
        }
    }
}
