/*
 * Loads, builds, orders and stores one account's mail folder list in response to events routed
 * through deliver. deliver picks a handler by request id. The local load reads rows from the
 * folder DAO. The network load posts a folder query, turns the reply into FolderInfo objects, adds
 * virtual folders, applies the account's saved order and writes the rows back. The local update
 * stores an order supplied by the caller. The per-account order lives in Preferences as a
 * serialized HashMap keyed "fid_name"; saveFolderSort writes it and sortFolders reads it. Each
 * handler finishes by putting a Response2 on the event and dispatching it.
 */
package mail139.launcher.model.folder;

import android.os.Bundle;
import android.text.TextUtils;

import event.base.Event;
import event.base.EventConsumer;
import event.base.RequestBuilder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.evledex.crypto.CryptoUtils;
import mail139.launcher.R;
import mail139.launcher.application.MailLauncherApplication;
import mail139.launcher.bean.AccountInfo;
import mail139.launcher.bean.FolderInfo;
import mail139.launcher.database.DatabaseManager;
import mail139.launcher.database.FolderInfoDao;
import mail139.launcher.model.base.manager.ModelManager;
import mail139.launcher.model.base.BaseModel;
import mail139.launcher.model.biz.FolderBiz;
import mail139.launcher.net.banner.Response2;
import mail139.launcher.net.result.BaseResult;
import mail139.launcher.net.result.FolderResult;
import mail139.launcher.utils.Logger;
import mail139.launcher.utils.Preferences;
import mail139.launcher.utils.SkinManager;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

/**
 * Serves as both the event consumer and the FolderBiz implementation, but deliver may hand the
 * event to whichever model ModelManager has registered under event.modelName rather than to this
 * instance.
 */
public class FolderModel extends BaseModel implements EventConsumer<Bundle, Response2>, FolderBiz {

    private static final String TAG = "FolderModel";

    // Orders by folder type first, then by sort id
    private static Comparator<FolderInfo> SORT_COMPARATOR = new Comparator<FolderInfo>() {

        @Override
        public int compare(FolderInfo info1, FolderInfo info2) {
            // Uses explicit < and > checks instead of subtraction, so extreme int values cannot
            // overflow. For example, type 1 with sortId 9 sorts before type 3 with sortId 0,
            // because type is compared first.
            if (info1.getType() < info2.getType()) {
                return -1;
            } else if (info1.getType() > info2.getType()) {
                return 1;
            } else {
                if (info1.getSortId() < info2.getSortId()) {
                    return -1;
                } else if (info1.getSortId() > info2.getSortId()) {
                    return 1;
                } else {
                    // Equal pairs return 0, and Collections.sort is stable, so such folders keep
                    // their existing relative order.
                    return 0;
                }
            }

        }
    };

    /**
     * The constructor is private, so no other class can create an instance with new.
     */
    private FolderModel() {
    }

    @Override
    public void loadFoldersFromLocal(Event<Bundle, Response2> event) {
        // The account must be in the Bundle under "key_account_info"; if it is missing,
        // getParcelable returns null and getPassid throws.
        AccountInfo accountInfo = event.params.getParcelable("key_account_info");

        // Only this account's rows are read, in ascending sortId order, which is the order
        // saveFolderSort stored as list positions.
        List<FolderInfo> dataList = DatabaseManager.getInstance(MailLauncherApplication.Companion.getGlobalContext()).getSession().getFolderInfoDao().queryBuilder()
                .where(FolderInfoDao.Properties.passid.eq(accountInfo.getPassid()))
                .orderAsc(FolderInfoDao.Properties.sortId)
                .list();
        String json = toJson(dataList);

        // A local read always reports success, with empty headers and an empty url; an empty query
        // gives the JSON of an empty list.
        Response2 response = new Response2(true, json.getBytes(), new HashMap<String, String>(), "", event.actionId);
        event.response = response;
        event.dispatch(event);
    }

    @Override
    public void loadFoldersFromNetwork(final Event<Bundle, Response2> event) {
        final AccountInfo accountInfo = event.params.getParcelable("key_account_info");

        // The session id goes into the query string and the account cookies go into the Cookie
        // header; both come from AccountInfo.
        final String url = "https://webapp.example/s?func=mbox:getAllFolders&all=1&sid=" + accountInfo.getSid();

        final String requestBody = "{\"type\":0}";

        Map<String, String> header = new HashMap<>();
        header.put("Cookie", accountInfo.getCookies());
        printRequest(url, requestBody);
        doCustomRequest(true, event.actionId, requestBody, header, new BaseModel.Companion.BaseCallback() {
            @Override
            public void onSuccess(@NotNull Response2 response, @NotNull String url) {
                // There are three outcomes: a transport failure is passed on unchanged, a reply
                // whose code is not "S_OK" (or that cannot be parsed) is passed on with
                // successfully forced to false, and only an "S_OK" reply replaces the body with
                // the built folder list.
                if (response.getSuccessfully()) {
                    FolderResult result = response.fromJsonString(FolderResult.class);
                    if (result != null && "S_OK".equals(result.getCode())){
                        // The order of steps matters: build the folders, apply the saved order,
                        // then save. The save needs final sortIds and, with update true, keeps
                        // each stored row's show flag instead of the defaults from
                        // buildFolderList.
                        List<FolderInfo> dataList = buildFolderList(result, accountInfo);
                        sortFolders(dataList, accountInfo);
                        saveFolders(dataList, accountInfo, true);

                        String folderDatas = toJson(dataList);
                        // The original reply's headers, url and actionId are kept; only the body
                        // becomes the JSON folder list.
                        Response2 successResponse = new Response2(response.getSuccessfully(),folderDatas.getBytes(),response.getHeaders(),response.getUrl(),response.getActionId());
                        event.response = successResponse;
                        event.dispatch(event);
                    }else {
                        response.setSuccessfully(false);
                        event.response = response;
                        event.dispatch(event);
                    }
                }else {
                    event.response = response;
                    event.dispatch(event);
                }
            }

            @Override
            public void onError(@NotNull JSONObject request, @NotNull String url) {
                // Request-level errors are left to the shared handler in BaseModel, which is
                // responsible for dispatching the event.
                customResponseErrorHandle(request,url,event);
            }
        },url);
    }

    @Override
    public void updateLocalFolders(Event<Bundle, Response2> event) {
        AccountInfo accountInfo = event.params.getParcelable("key_account_info");
        // The caller's list order is authoritative: saveFolderSort renumbers sortIds from list
        // positions before the rows are written.
        ArrayList<FolderInfo> folderInfoList = event
                .params.getParcelableArrayList("key_folder_list_info");
        saveFolderSort(folderInfoList, accountInfo);
        // update is false here, so the show flags in the supplied list overwrite the stored ones.
        saveFolders(folderInfoList, accountInfo, false);

        // The reply is a fixed success result; errors during saving are not reported through it.
        BaseResult baseResult = new BaseResult();
        baseResult.setCode("S_OK");
        baseResult.setSummary("successfully");

        String json = toJson(baseResult);

        Response2 response = new Response2(true, json.getBytes(), new HashMap<String, String>(), "", event.actionId);
        event.response = response;
        event.dispatch(event);
    }

    /**
     * Upserts each folder. It looks up an existing row by passid, fid and name and copies that
     * row's _id, so save replaces the row instead of inserting a duplicate. Virtual folders all
     * share fid 0 and are told apart only by name. When update is true, the stored show flag wins
     * over the incoming one.
     */
    private void saveFolders(List<FolderInfo> folderList, AccountInfo accountInfo, boolean update) {
        FolderInfoDao folderInfoDao = DatabaseManager.getInstance(MailLauncherApplication.Companion.getGlobalContext()).getSession().getFolderInfoDao();
        for (FolderInfo folderInfo : folderList) {
            List<FolderInfo> folderInfoList = folderInfoDao.queryBuilder()
                    .where(FolderInfoDao.Properties.passid.eq(accountInfo.getPassid()),
                            FolderInfoDao.Properties.fid.eq(folderInfo.getFid()),
                            FolderInfoDao.Properties.name.eq(folderInfo.getName()))
                    .list();
            // If several rows match, only the first one's id and flag are used.
            if (folderInfoList.size() > 0) {
                FolderInfo folderInfo1 = folderInfoList.get(0);
                folderInfo.set_id(folderInfo1.get_id());
                if (update) {
                    folderInfo.setShow(folderInfo1.isShow());
                }
            }
            folderInfoDao.save(folderInfo);
        }
    }

    /**
     * Maps each server folder item to a FolderInfo with counts, colour, icon, default visibility,
     * default sortId and a web url, then appends virtual folders. It returns an empty list when
     * the result or its var list is null.
     */
    private List<FolderInfo> buildFolderList(FolderResult result, AccountInfo accountInfo) {
        List<FolderInfo> dataList = new ArrayList<>();
        if (result != null && result.getVar() != null) {
            List<FolderResult.FolderItem> itemList = result.getVar();
            for (int i = 0; i < itemList.size(); i++) {
                FolderResult.FolderItem folderItem = itemList.get(i);

                FolderInfo folderInfo = new FolderInfo();
                folderInfo.setFid(folderItem.getFid());
                folderInfo.setName(folderItem.getName());
                folderInfo.setType(folderItem.getType());
                folderInfo.setTotalCount(folderItem.getStats().getMessageCount());
                folderInfo.setUnreadCount(folderItem.getStats().getUnreadMessageCount());
                folderInfo.setPassid(accountInfo.getPassid());

                try {
                    // A colour index outside the array (including a negative one, whose
                    // ArrayIndexOutOfBoundsException is an IndexOutOfBoundsException) falls back
                    // to the first colour.
                    folderInfo.setFolderColor(SkinManager.FolderColors.colors[folderItem.getFolderColor()]);
                } catch (IndexOutOfBoundsException e) {
                    folderInfo.setFolderColor(SkinManager.FolderColors.colors[0]);
                }

                // Default visibility is shown only for type 1. The fid branches below then hide
                // fids 5, 8 and 9 even if they are type 1.
                folderInfo.setShow(true);

                if (folderItem.getType() != 1) {
                    folderInfo.setShow(false);
                }

                // These default sortIds give the first-time order inbox 0, sent 1, draft 2,
                // deleted 3, fid 5 at 4, fid 10 at 5, fid 8 at 7 and fid 9 at 10. Other fids keep
                // FolderInfo's default sortId and get no icon unless they are type 3.
                if (folderItem.getFid() == 1) {
                    folderInfo.setFolderDrawableRes(R.drawable.icon_inbox_mail);
                    folderInfo.setSortId(0);
                } else if (folderItem.getFid() == 2) {
                    folderInfo.setFolderDrawableRes(R.drawable.icon_draft_mail);
                    folderInfo.setSortId(2);
                } else if (folderItem.getFid() == 3) {
                    folderInfo.setFolderDrawableRes(R.drawable.icon_sent_mail);
                    folderInfo.setSortId(1);
                } else if (folderItem.getFid() == 4) {
                    folderInfo.setFolderDrawableRes(R.drawable.icon_delete_mail);
                    folderInfo.setSortId(3);
                } else if (folderItem.getFid() == 5) {
                    folderInfo.setFolderDrawableRes(R.drawable.icon_rubbish_mail);
                    folderInfo.setSortId(4);
                    folderInfo.setShow(false);
                } else if (folderItem.getFid() == 8) {
                    // For fid 8 the server's name is replaced by a localized string, so the
                    // "fid_name" sort key and the saveFolders match use this local name.
                    folderInfo.setName(MailLauncherApplication.Companion.getGlobalContext().getString(R.string.folder_server));
                    folderInfo.setFolderDrawableRes(R.drawable.icon_server_mobile);
                    folderInfo.setSortId(7);
                    folderInfo.setShow(false);
                } else if (folderItem.getFid() == 9) {
                    folderInfo.setFolderDrawableRes(R.drawable.icon_order_mail);
                    folderInfo.setSortId(10);
                    folderInfo.setShow(false);
                } else if (folderItem.getFid() == 10) {
                    folderInfo.setFolderDrawableRes(R.drawable.icon_local_mail);
                    folderInfo.setSortId(5);
                }

                // Type 3 folders always get the custom icon, overriding any icon set by fid above.
                if (folderItem.getType() == 3) {
                    folderInfo.setFolderDrawableRes(R.drawable.icon_custom_folder);
                }

                // Takes the last four characters of uin for the k parameter; a uin shorter than
                // four characters throws StringIndexOutOfBoundsException.
                String userSecret = accountInfo.getUin().substring(accountInfo.getUin().length() - 4);

                if (folderItem.getType() == 1) {
                    StringBuilder urlBuilder = new StringBuilder();
                    if (folderItem.getFid() == 9) {
                        folderInfo.setShow(false);
                        urlBuilder.append("https://webapp.example/html/subscribeList.html");
                        urlBuilder.append("?sid=").append(accountInfo.getSid());
                        urlBuilder.append("&fid=").append(folderItem.getFid());
                        urlBuilder.append("&isTop=undefined");
                    } else if (folderItem.getFid() == 10) {
                        urlBuilder.append("https://webapp.example/html/mobilebill.html");
                        urlBuilder.append("?sid=").append(accountInfo.getSid());
                        urlBuilder.append("&fid=").append(folderItem.getFid());
                        urlBuilder.append("&sendId=1000006");
                        // The cmcc flag is added only when the folder name contains that literal
                        // substring.
                        if (folderItem.getName().contains("移动")) {
                            urlBuilder.append("&cmcc=1");
                        }
                    } else {
                        urlBuilder.append("https://webapp.example/html/mailList.html");
                        urlBuilder.append("?sid=").append(accountInfo.getSid());
                        urlBuilder.append("&fid=").append(folderItem.getFid());
                        urlBuilder.append("&isTop=undefined");
                    }
                    urlBuilder.append("&k=").append(userSecret);
                    folderInfo.setUrl(urlBuilder.toString());
                } else {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("https://webapp.example/html/mailList.html");
                    stringBuilder.append("?sid=").append(accountInfo.getSid());
                    stringBuilder.append("&fid=").append(folderItem.getFid());
                    stringBuilder.append("&isTop=undefined");
                    stringBuilder.append("&k=").append(userSecret);
                    folderInfo.setUrl(stringBuilder.toString());
                }

                dataList.add(folderInfo);
            }
            addSpecialFolders(dataList, result, accountInfo);
        }
        return dataList;
    }

    private void addSpecialFolders(List<FolderInfo> dataList, FolderResult result, AccountInfo accountInfo) {
        // Sorts first so that the fixed insert positions below refer to the comparator order of
        // the server folders.
        Collections.sort(dataList, SORT_COMPARATOR);

        String userSecret = accountInfo.getUin().substring(accountInfo.getUin().length() - 4);

        FolderInfo searchInfo = new FolderInfo();
        searchInfo.setFid(10);
        FolderInfo mobileFolderInfo;
        // Whether a fid 10 folder counts as present depends on FolderInfo.equals with a probe that
        // only has fid set. If it is present, the existing instance is reused and only its url is
        // rebuilt below.
        if (dataList.contains(searchInfo)) {
            mobileFolderInfo = findFolderByFid(dataList, searchInfo.getFid());
        } else {
            mobileFolderInfo = new FolderInfo();
            mobileFolderInfo.setFid(10);
            mobileFolderInfo.setType(1);

            // The fallback name is used when either the province or the user-type lookup yields
            // null or empty. Integer.valueOf throws NumberFormatException if prov or userAttrType
            // is not numeric.
            String provinceName = SkinManager.ProvinceCodes.provinceNames.get(Integer.valueOf(accountInfo.getProv()));
            String userTypeName = SkinManager.AttrTypeNames.names.get(Integer.valueOf(accountInfo.getUserAttrType()));
            if (!TextUtils.isEmpty(provinceName) && !TextUtils.isEmpty(userTypeName)) {
                mobileFolderInfo.setName(provinceName + userTypeName);
            } else {
                mobileFolderInfo.setName(MailLauncherApplication.Companion.getGlobalContext().getString(R.string.mobile_bill));
            }
            mobileFolderInfo.setTotalCount(0);
            mobileFolderInfo.setUnreadCount(0);
            mobileFolderInfo.setSortId(5);
            mobileFolderInfo.setShow(true);
            mobileFolderInfo.setFolderDrawableRes(R.drawable.icon_local_mail);
            mobileFolderInfo.setPassid(accountInfo.getPassid());
            try {
                // Inserts at position 5 when the list has at least 5 items and otherwise appends.
                // For example, with 4 server folders, add(5) throws, the mobile folder lands at
                // index 4, and each later fixed-position add also falls back to appending.
                dataList.add(5, mobileFolderInfo);
            } catch (IndexOutOfBoundsException e) {
                dataList.add(mobileFolderInfo);
            }
        }
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append("https://webapp.example/html/mobilebill.html");
        urlBuilder.append("?sid=").append(accountInfo.getSid());
        urlBuilder.append("&fid=").append(mobileFolderInfo.getFid());
        urlBuilder.append("&sendId=1000006");
        if (mobileFolderInfo.getName().contains("移动")) {
            urlBuilder.append("&cmcc=1");
        }
        urlBuilder.append("&k=").append(userSecret);
        mobileFolderInfo.setUrl(urlBuilder.toString());

        // VIP, star and task folders are virtual: all have fid 0, and their urls use the extra
        // vip, isShowMarkMail or isShowTaskMail flag. Their sortIds 6, 8 and 9 decide their place
        // when sortFolders later sorts with no saved order.
        FolderInfo vipFolderInfo = new FolderInfo();
        vipFolderInfo.setFid(0);
        vipFolderInfo.setType(1);
        vipFolderInfo.setName(MailLauncherApplication.Companion.getGlobalContext().getString(R.string.folder_vip));
        vipFolderInfo.setSortId(6);
        vipFolderInfo.setPassid(accountInfo.getPassid());
        try {
            dataList.add(6, vipFolderInfo);
        } catch (IndexOutOfBoundsException e) {
            dataList.add(vipFolderInfo);
        }
        vipFolderInfo.setFolderDrawableRes(R.drawable.icon_vip_mail);
        vipFolderInfo.setShow(false);
        vipFolderInfo.setUrl("https://webapp.example/html/mailList.html" + "?sid=" + accountInfo.getSid() + "&fid=" + vipFolderInfo.getFid() + "&isTop=undefined" + "&vip=1&k=" + userSecret);

        FolderInfo starFolderInfo = new FolderInfo();
        starFolderInfo.setFid(0);
        starFolderInfo.setType(1);
        starFolderInfo.setName(MailLauncherApplication.Companion.getGlobalContext().getString(R.string.folder_star));
        // Star and task counts come from totals at the top level of the folder result, not from
        // any folder item.
        starFolderInfo.setTotalCount(result.getTotalStarCount());
        starFolderInfo.setUnreadCount(result.getUnreadStarCount());
        starFolderInfo.setSortId(8);
        starFolderInfo.setPassid(accountInfo.getPassid());
        try {
            dataList.add(8, starFolderInfo);
        } catch (IndexOutOfBoundsException e) {
            dataList.add(starFolderInfo);
        }
        starFolderInfo.setFolderDrawableRes(R.drawable.icon_star_mail);
        starFolderInfo.setShow(true);
        starFolderInfo.setUrl("https://webapp.example/html/mailList.html" + "?sid=" + accountInfo.getSid() + "&fid=" + starFolderInfo.getFid() + "&isTop=undefined" + "&isShowMarkMail=1" + "&k=" + userSecret);

        FolderInfo taskFolderInfo = new FolderInfo();
        taskFolderInfo.setFid(0);
        taskFolderInfo.setType(1);
        taskFolderInfo.setName(MailLauncherApplication.Companion.getGlobalContext().getString(R.string.folder_task));
        taskFolderInfo.setTotalCount(result.getTotalTaskCount());
        taskFolderInfo.setUnreadCount(result.getTodoTaskCount());
        taskFolderInfo.setSortId(9);
        taskFolderInfo.setPassid(accountInfo.getPassid());
        try {
            dataList.add(9, taskFolderInfo);
        } catch (IndexOutOfBoundsException e) {
            dataList.add(taskFolderInfo);
        }
        taskFolderInfo.setFolderDrawableRes(R.drawable.icon_todo_task);
        taskFolderInfo.setShow(true);
        taskFolderInfo.setUrl("https://webapp.example/html/mailList.html" + "?sid=" + accountInfo.getSid() + "&fid=" + taskFolderInfo.getFid() + "&isTop=undefined" + "&isShowTaskMail=1" + "&k=" + userSecret);
    }

    /**
     * Returns the first folder with the given fid, or null if none matches.
     */
    private FolderInfo findFolderByFid(List<FolderInfo> dataList, int fid) {
        FolderInfo searchInfo = null;
        for (FolderInfo info : dataList) {
            if (info.getFid() == fid) {
                searchInfo = info;
                break;
            }
        }
        return searchInfo;
    }

    // Applies the sort order saved per account, then stores the resulting order again
    @SuppressWarnings("unchecked")
    private void sortFolders(List<FolderInfo> folderInfoList, AccountInfo accountInfo) {
        // The order is stored per passid, so each account keeps its own arrangement.
        String sortMapStr = Preferences.getInstance().getString("key_folder_sort_" + accountInfo.getPassid());
        if (TextUtils.isEmpty(sortMapStr)) {
            // With no saved order, this keeps the sortIds from buildFolderList, and saveFolderSort
            // then records positions 0..n-1 as the new saved order.
            Collections.sort(folderInfoList, SORT_COMPARATOR);
            saveFolderSort(folderInfoList, accountInfo);
        } else {
            ObjectInputStream objectInputStream = null;
            HashMap<String, Integer> sortMap;
            try {
                // The saved order is decoded back into the HashMap<String, Integer> that
                // saveFolderSort serialized.
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(CryptoUtils.base64Decode(sortMapStr));
                objectInputStream = new ObjectInputStream(byteArrayInputStream);
                sortMap = (HashMap<String, Integer>) objectInputStream.readObject();
                for (FolderInfo info : folderInfoList) {
                    // Folders whose "fid_name" is missing from the map, such as new folders or
                    // renamed ones, keep their built sortId, so they may tie with or fall between
                    // saved positions.
                    Integer sortId = sortMap.get(info.getFid() + "_" + info.getName());
                    if (sortId != null) {
                        info.setSortId(sortId);
                    }
                }
                // Sorting still groups by type before sortId, so a saved order can only rearrange
                // folders within the same type.
                Collections.sort(folderInfoList, SORT_COMPARATOR);
                saveFolderSort(folderInfoList, accountInfo);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (objectInputStream != null) {
                    try {
                        objectInputStream.close();
                    } catch (IOException ex) {
                    }
                }
            }
        }
    }

    // Renumbers sort ids by list position and stores them keyed by "fid_name"
    private void saveFolderSort(List<FolderInfo> folderInfoList, AccountInfo accountInfo) {
        // Overwrites each folder's sortId with its list index before building the map. For
        // example, a list [inbox, sent, star] gets sortIds 0, 1, 2, and the map holds
        // "1_<name>"→0, "3_<name>"→1, "0_<name>"→2.
        HashMap<String, Integer> sortMap = new HashMap<>();
        for (int i = 0; i < folderInfoList.size(); i++) {
            FolderInfo folderInfo = folderInfoList.get(i);
            folderInfo.setSortId(i);
            // Folders with the same fid and name collide on one key, and the later position wins.
            sortMap.put(folderInfo.getFid() + "_" + folderInfo.getName(), folderInfo.getSortId());
        }

        ObjectOutputStream objectOutputStream = null;
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            // flush pushes buffered serialized bytes into the byte array before toByteArray reads
            // them.
            objectOutputStream.writeObject(sortMap);
            objectOutputStream.flush();
            String orderMapString = CryptoUtils.encodeToString(byteArrayOutputStream.toByteArray());
            Preferences.getInstance().putString("key_folder_sort_" + accountInfo.getPassid(),orderMapString);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    @Override
    public void deliver(Event<Bundle, Response2> event) {
        // The cast assumes the registered model implements FolderBiz; any other type throws
        // ClassCastException.
        FolderBiz biz = (FolderBiz) ModelManager.getInstance().getModel(event.modelName);
        if (biz != null) {
            // request ids: 0 = local load, 1 = network load, 2 = local update
            switch (event.requestId){
                case 0:
                    biz.loadFoldersFromLocal(event);
                    break;
                case 1:
                    biz.loadFoldersFromNetwork(event);
                    break;
                case 2:
                    biz.updateLocalFolders(event);
                    break;
                default:
                    // Unknown request ids are only logged and the event is never dispatched, so
                    // its listeners get no response.
                    Logger.log(TAG,"cannot find the proxy method!the requestId = " + event.requestId );
                    break;
            }
        } else {
            // A missing model is also only logged, with no response dispatched.
            Logger.log(TAG, "the model (" + event.modelName + ") cannot find!");
        }
    }
}
