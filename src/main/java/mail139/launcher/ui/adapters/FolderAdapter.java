package mail139.launcher.ui.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mail139.launcher.R;
import mail139.launcher.bean.FolderInfo;
import mail139.launcher.ui.widgets.CircleDrawable;

/**
 * Adapter for the folder items of the side list
 */

public class FolderAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private Bundle extras;
    private List<FolderInfo> folders;
    private Fragment fragment;

    @Override
    public Object getItem(int position) {
        return getFolder(position);
    }

    public FolderAdapter(Context context, Bundle extras, List<FolderInfo> folders) {
        super();
        this.folders = folders;
        this.extras = extras;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public FolderAdapter(Fragment fragment, Bundle extras, List<FolderInfo> folders) {
        super();
        this.folders = folders;
        this.extras = extras;
        this.context = fragment.getActivity();
        this.inflater = LayoutInflater.from(context);
        this.fragment = fragment;
    }

    public List<FolderInfo> getFolders() {
        return folders;
    }

    public void setFolders(List<FolderInfo> folders) {
        if(null != folders) {
            if(null == this.folders) {
                this.folders = new ArrayList<>();
            } else {
                this.folders.clear();
            }
            this.folders.addAll(folders);
        }
    }

    @Override
    public int getCount() {
        return null != folders ? folders.size() : 0;
    }

    public FolderInfo getFolder(int position) {
        return position >= 0 && position < folders.size() ? folders.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position >= 0 && position < folders.size() ? folders.get(position).get_id() : 0;
    }

    private static final class FolderItemHolder {
        public View view;
        public ImageView icon;
        public TextView name;
        public TextView unreadCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = inflater.inflate(R.layout.item_side_list, parent, false);
            FolderItemHolder holder = new FolderItemHolder();
            holder.view = convertView;
            holder.icon = (ImageView) convertView.findViewById(R.id.img_folder_icon);
            holder.name = (TextView) convertView.findViewById(R.id.txt_folder_name);
            holder.unreadCount = (TextView) convertView.findViewById(R.id.txt_unread_number);

            if(null != extras) {
                holder.unreadCount.setTextColor(extras.getInt("folder_summary_text_color"));
            }

            convertView.setTag(holder);
        }
        FolderItemHolder holder = (FolderItemHolder) convertView.getTag();

        FolderInfo folderInfo = getFolder(position);
        holder.name.setText(folderInfo.getName());
        if(folderInfo.getUnreadCount() != 0) {
            holder.unreadCount.setVisibility(View.VISIBLE);
            holder.unreadCount.setText(String.valueOf(folderInfo.getUnreadCount()));
        } else {
            holder.unreadCount.setVisibility(View.GONE);
            holder.unreadCount.setText("");
        }

        // type 5 folders are drawn as a colored circle instead of an icon
        if(folderInfo.getType() != 5) {
            holder.icon.setImageResource(folderInfo.getFolderDrawableRes());
        } else {
            holder.icon.setImageDrawable(
                    new CircleDrawable(folderInfo.getFolderColor(),
                            context.getResources().getDimensionPixelOffset(R.dimen.dimen_20_dp)));
        }

        return convertView;
    }
}
