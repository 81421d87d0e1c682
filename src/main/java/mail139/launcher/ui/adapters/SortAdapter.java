package mail139.launcher.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.List;

import mail139.launcher.R;
import mail139.launcher.bean.FolderInfo;

/**
 *  Sort Adapter for Folder Sort Activity
 */

public class SortAdapter extends BaseAdapter implements
        CompoundButton.OnCheckedChangeListener {
    private Context context;
    private List<FolderInfo> folders;
    private OnFolderShowListener listener;

    @Override
    public Object getItem(int position) {
        return getFolder(position);
    }

    public SortAdapter(Context context, List<FolderInfo> folderInfos) {
        this.context = context;
        this.folders = folderInfos;
    }

    public SortAdapter(Context context, List<FolderInfo> folderInfos, OnFolderShowListener listener) {
        this.context = context;
        this.folders = folderInfos;
        this.listener = listener;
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

    public void removeFolder(int position) {
        folders.remove(position);
        notifyDataSetChanged();
    }

    public void addFolder(FolderInfo folderInfo, int position) {
        folders.add(position, folderInfo);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SortItemHolder holder;
        if(null == convertView) {
            holder = new SortItemHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_folder_sort, parent, false);
            holder.view = convertView;
            holder.name = (TextView) convertView.findViewById(R.id.txt_folder_name);
            holder.switchButton = (SwitchButton) convertView.findViewById(R.id.sb_ios);
            holder.switchButton.setOnCheckedChangeListener(this);

            convertView.setTag(holder);
        } else {
            holder = (SortItemHolder) convertView.getTag();
        }

        FolderInfo folderInfo = folders.get(position);
        holder.name.setText(folderInfo.getName());
        holder.switchButton.setCheckedImmediatelyNoEvent(folderInfo.isShow());
        holder.switchButton.setTag(folderInfo);

        return convertView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        FolderInfo folderInfo = (FolderInfo) buttonView.getTag();
        if(null != folderInfo) {
            folderInfo.setShow(isChecked);
            if(null != listener) {
                listener.onFolderShowChanged(folders, folders.indexOf(folderInfo));
            }
        }
    }

    static class SortItemHolder {
        View view;
        TextView name;
        SwitchButton switchButton;
    }

    public interface OnFolderShowListener {
        void onFolderShowChanged(List<FolderInfo> folders, int index);
    }
}
