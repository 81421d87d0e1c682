/*
 * Resolves string sprite ids into two things: a display name with a static image (SpriteInfo), and
 * an animation frame list with a per-frame delay (SpriteFrames). The id's prefix picks the family
 * (normal_, scan_, map_ or newyear_). For normal ids, the numeric suffix picks the specific
 * sprite. Every resource name is turned into an id through ResUtil.getResourceId with the caller's
 * Context. getSpriteResId builds on getSpriteInfo and substitutes the first dialog sprite when
 * that lookup throws, while getSpriteFrames keeps its own hard-coded frame lists. The only shared
 * state is a fixed id list filled once at class load.
 */
package com.ar.zaldarel;

import android.content.Context;
import android.text.TextUtils;

import cn.evledex.pns.helper.PNSLoger;
import com.ar.util.ResUtil;

import java.util.ArrayList;
import java.util.List;

public class SpriteHelper {
    /**
     * Tag for error and must-show logs; the two debug traces below log under the literal "TAG"
     * instead.
     */
    public static final String LOG_TAG = "SpriteHelper";

    public static final int ONE = 1;

    /**
     * getSpriteInfo parses this id to suffix 1, giving dialog_sprite01, and getSpriteFrames
     * matches it exactly, giving the four sprite1 frames at delay 200.
     */
    public static final String DEFAULT_NORMAL_ID = "normal_spirit_1";

    /**
     * Any id starting with "map_" gets the same info in getSpriteInfo, and any starting with
     * "map_spirit" the same frames, so the trailing 1 is never read.
     */
    public static final String DEFAULT_MAP_ID = "map_spirit_1";

    /**
     * Backing list for isNormalSpirit. It is private and only filled by the static block below, so
     * its contents stay fixed at the six ids added there.
     */
    private static List<String> NORMAL_SPIRIT_IDS = new ArrayList<String>();

    static{
        // Only suffixes 7 to 12 are added, so isNormalSpirit("normal_spirit_1") is false even
        // though getSpriteInfo and getSpriteFrames both handle that id.
        NORMAL_SPIRIT_IDS.add("normal_spirit_7");
        NORMAL_SPIRIT_IDS.add("normal_spirit_8");
        NORMAL_SPIRIT_IDS.add("normal_spirit_9");
        NORMAL_SPIRIT_IDS.add("normal_spirit_10");
        NORMAL_SPIRIT_IDS.add("normal_spirit_11");
        NORMAL_SPIRIT_IDS.add("normal_spirit_12");
    }

    /**
     * Maps a dialog sprite number 1..8 to the resource id of dialog_spriteNN, zero-padded to two
     * digits. Any other number takes the default branch and yields -1. Callers must treat any
     * value below zero as failure.
     */
    private static int getDialogSpriteId(Context context,int id) {
        int result;
        PNSLoger.d("TAG","findimg===="+id);
        switch (id){
            case 1:
                result = ResUtil.getResourceId(context,"dialog_sprite01");
                break;
            case 2:
                result = ResUtil.getResourceId(context,"dialog_sprite02");
                break;
            case 3:
                result = ResUtil.getResourceId(context,"dialog_sprite03");
                break;
            case 4:
                result = ResUtil.getResourceId(context,"dialog_sprite04");
                break;
            case 5:
                result = ResUtil.getResourceId(context,"dialog_sprite05");
                break;
            case 6:
                result = ResUtil.getResourceId(context,"dialog_sprite06");
                break;
            case 7:
                result = ResUtil.getResourceId(context,"dialog_sprite07");
                break;
            case 8:
                result = ResUtil.getResourceId(context,"dialog_sprite08");
                break;
            default:
                result = -1;
                break;
        }

        // Catches both the out-of-range -1 and any negative id ResUtil itself returns, logging
        // either as an error before returning it unchanged.
        if(result < 0){
            PNSLoger.e(LOG_TAG,"err img:"+ result);
        }
        return result;
    }

    /**
     * Returns the static image resource id for a sprite id by resolving it through getSpriteInfo
     * and asking that info for its resource. If that step throws, it logs a must-show message and
     * retries with the first dialog sprite. An id with an unknown prefix such as "foo_1" makes
     * getSpriteInfo return null, so info.getResId throws NullPointerException and the result comes
     * from dialog_sprite01.
     */
    public static int getSpriteResId(Context context,String id) {
        // Both the try path and the catch path assign result, so this initial 0 is never what the
        // method returns.
        int result = 0;
        PNSLoger.d("TAG","findimg===="+id);
        SpriteInfo info = getSpriteInfo(id);
        try{
            result = info.getResId(context);
        }catch (Exception e){
            // Falls back to the default sprite when the lookup fails
            PNSLoger.mustShowMsg(LOG_TAG,"image error:"+id);
            // This second lookup sits outside any try, so an exception thrown here propagates to
            // the caller.
            info = new SpriteInfo("萌萌哒","dialog_sprite01");
            result = info.getResId(context);
        }
        return result;
    }

    /**
     * Maps a sprite id to a display name and an image name. A null or empty id gets the first
     * dialog sprite. "normal_" ids are decoded by their numeric suffix. "scan_", "map_" and
     * "newyear_" each map to one fixed sprite whatever follows the prefix. Any other prefix, and
     * any normal suffix outside 1..12, returns null. Each call builds a new SpriteInfo.
     */
    public static SpriteInfo getSpriteInfo(String id) {
        SpriteInfo result = null;
        // TextUtils.isEmpty treats null and "" alike, so neither value reaches the startsWith
        // calls below.
        if(TextUtils.isEmpty(id)){
            result = new SpriteInfo("萌萌哒","dialog_sprite01");
            return result;
        }else{
            // The check is for "normal_", but the suffix below is cut at the length of
            // "normal_spirit_", which is 14 characters.
            if(id.startsWith("normal_")){
                // Starting at 1 means a suffix that fails to parse resolves to the first sprite
                // rather than to null.
                int tnum = 1;
                try {
                    // "normal_spirit_9".substring(14) is "9", giving 9. "normal_spirit_x" throws
                    // NumberFormatException, and a short id like "normal_x" (8 characters) throws
                    // StringIndexOutOfBoundsException. Both are caught, so tnum stays 1 and such
                    // ids get dialog_sprite01. "normal_spirit_06" parses to 6 because leading
                    // zeros are accepted.
                    tnum = Integer.valueOf(id.substring("normal_spirit_".length()));
                } catch (Exception e) {
                    PNSLoger.mustShowMsg(LOG_TAG,"tnum error");
                }
                // Suffix 6 uses image dialog_sprite07, while dialog_sprite06 goes to map ids
                // below. Suffixes 7..12 use the first frame of their own animation from
                // getSpriteFrames as the static image.
                switch (tnum){
                    case 1:
                        result = new SpriteInfo("萌萌哒","dialog_sprite01");
                        break;
                    case 2:
                        result = new SpriteInfo("撒白甜","dialog_sprite02");
                        break;
                    case 3:
                        result = new SpriteInfo("游翠花","dialog_sprite03");
                        break;
                    case 4:
                        result = new SpriteInfo("劳斯基","dialog_sprite04");
                        break;
                    case 5:
                        result = new SpriteInfo("怪蜀黍","dialog_sprite05");
                        break;
                    case 6:
                        result = new SpriteInfo("智多星","dialog_sprite07");
                        break;
                    case 7:
                        result = new SpriteInfo("王凯","wangkai_01");
                        break;
                    case 8:
                        result = new SpriteInfo("王大陆","wangdalu_01");
                        break;
                    case 9:
                        result = new SpriteInfo("马天宇","matianyu_01");
                        break;
                    case 10:
                        result = new SpriteInfo("吴樾","wuyue_01");
                        break;
                    case 11:
                        result = new SpriteInfo("余皑磊","yuai_01");
                        break;
                    case 12:
                        result = new SpriteInfo("林雪","linxue_01");
                        break;
                    default:
                        // Reached for parsed suffixes outside 1..12, such as 0, 13 or "-1", which
                        // parse without error. result stays null.
                        PNSLoger.mustShowMsg(LOG_TAG, "id error:" + id);
                        break;
                }
            }else if(id.startsWith("scan_")){
                // scan_ ids get info here, but getSpriteFrames has no scan_ branch, so the same id
                // yields null frames there.
                result = new SpriteInfo("西伊欧","dialog_sprite08");
            }else if(id.startsWith("map_")){
                result = new SpriteInfo("候嗨森","dialog_sprite06");
            }else if(id.startsWith("newyear_")){
                result = new SpriteInfo("小财神","dialog_newyear_sprite01");
            }
        }
        return result;
    }

    /**
     * Per-frame delay for frame sets 1..8, paired by number with getFrameIds: set 3 is 150, set 5
     * is 250, set 7 is 260, and the rest are 200. Other numbers return -1, because the default
     * branch overwrites the initial 200.
     */
    private static int getFrameDelay(int id){
        int result = 200;
        switch (id){
            case 1:
                result = 200;
                break;
            case 2:
                result = 200;
                break;
            case 3:
                result = 150;
                break;
            case 4:
                result = 200;
                break;
            case 5:
                result = 250;
                break;
            case 6:
                result = 200;
                break;
            case 7:
                result = 260;
                break;
            case 8:
                result = 200;
                break;
            default:
                result = -1;
                break;
        }
        return result;
    }

    /**
     * Resource id arrays for frame sets 1..8, with lengths 4, 7, 8, 7, 9, 6, 15 and 8. Any other
     * number returns null. The resource names match those used for the same sets in
     * getSpriteFrames, so a renamed resource has to change in both places.
     */
    private static int[] getFrameIds(Context context,int id) {
        int[] result = null;
        switch (id){
            case 1:
                result = new int[]{
                        ResUtil.getResourceId(context,"sprite1_01")
                        ,ResUtil.getResourceId(context,"sprite1_02")
                        ,ResUtil.getResourceId(context,"sprite1_03")
                        ,ResUtil.getResourceId(context,"sprite1_04")
                };
                break;
            case 2:
                result = new int[]{
                        ResUtil.getResourceId(context,"sprite2_01")
                        ,ResUtil.getResourceId(context,"sprite2_02")
                        ,ResUtil.getResourceId(context,"sprite2_03")
                        ,ResUtil.getResourceId(context,"sprite2_04")
                        ,ResUtil.getResourceId(context,"sprite2_05")
                        ,ResUtil.getResourceId(context,"sprite2_06")
                        ,ResUtil.getResourceId(context,"sprite2_07")
                };
                break;
            case 3:
                result = new int[]{
                        ResUtil.getResourceId(context,"sprite3_01")
                        ,ResUtil.getResourceId(context,"sprite3_02")
                        ,ResUtil.getResourceId(context,"sprite3_03")
                        ,ResUtil.getResourceId(context,"sprite3_04")
                        ,ResUtil.getResourceId(context,"sprite3_05")
                        ,ResUtil.getResourceId(context,"sprite3_06")
                        ,ResUtil.getResourceId(context,"sprite3_07")
                        ,ResUtil.getResourceId(context,"sprite3_08")
                };
                break;
            case 4:
                result = new int[]{
                        ResUtil.getResourceId(context,"sprint4_01")
                        ,ResUtil.getResourceId(context,"sprint4_02")
                        ,ResUtil.getResourceId(context,"sprint4_03")
                        ,ResUtil.getResourceId(context,"sprint4_04")
                        ,ResUtil.getResourceId(context,"sprint4_05")
                        ,ResUtil.getResourceId(context,"sprint4_06")
                        ,ResUtil.getResourceId(context,"sprint4_07")
                };
                break;
            case 5:
                result = new int[]{
                        ResUtil.getResourceId(context,"sprite5_01")
                        ,ResUtil.getResourceId(context,"sprite5_02")
                        ,ResUtil.getResourceId(context,"sprite5_03")
                        ,ResUtil.getResourceId(context,"sprite5_04")
                        ,ResUtil.getResourceId(context,"sprite5_05")
                        ,ResUtil.getResourceId(context,"sprite5_06")
                        ,ResUtil.getResourceId(context,"sprite5_07")
                        ,ResUtil.getResourceId(context,"sprite5_08")
                        ,ResUtil.getResourceId(context,"sprite5_09")
                };
                break;
            case 6:
                result = new int[]{
                        ResUtil.getResourceId(context,"sprite6_01")
                        ,ResUtil.getResourceId(context,"sprite6_02")
                        ,ResUtil.getResourceId(context,"sprite6_03")
                        ,ResUtil.getResourceId(context,"sprite6_04")
                        ,ResUtil.getResourceId(context,"sprite6_05")
                        ,ResUtil.getResourceId(context,"sprite6_06")
                };
                break;
            case 7:
                result = new int[]{
                        ResUtil.getResourceId(context,"sprite7_01")
                        ,ResUtil.getResourceId(context,"sprite7_02")
                        ,ResUtil.getResourceId(context,"sprite7_03")
                        ,ResUtil.getResourceId(context,"sprite7_04")
                        ,ResUtil.getResourceId(context,"sprite7_05")
                        ,ResUtil.getResourceId(context,"sprite7_06")
                        ,ResUtil.getResourceId(context,"sprite7_07")
                        ,ResUtil.getResourceId(context,"sprite7_08")
                        ,ResUtil.getResourceId(context,"sprite7_09")
                        ,ResUtil.getResourceId(context,"sprite7_10")
                        ,ResUtil.getResourceId(context,"sprite7_11")
                        ,ResUtil.getResourceId(context,"sprite7_12")
                        ,ResUtil.getResourceId(context,"sprite7_13")
                        ,ResUtil.getResourceId(context,"sprite7_14")
                        ,ResUtil.getResourceId(context,"sprite7_15")
                };
                break;
            case 8:
                result = new int[]{
                        ResUtil.getResourceId(context,"sprite8_01")
                        ,ResUtil.getResourceId(context,"sprite8_02")
                        ,ResUtil.getResourceId(context,"sprite8_03")
                        ,ResUtil.getResourceId(context,"sprite8_04")
                        ,ResUtil.getResourceId(context,"sprite8_05")
                        ,ResUtil.getResourceId(context,"sprite8_06")
                        ,ResUtil.getResourceId(context,"sprite8_07")
                        ,ResUtil.getResourceId(context,"sprite8_08")
                };
                break;
            default:
                result = null;
                break;
        }

        return result;
    }

    /**
     * Exact string match against the six ids normal_spirit_7 to normal_spirit_12. Null,
     * "normal_spirit_1" and variants such as "normal_spirit_07" all return false.
     */
    public static boolean isNormalSpirit(String id){
        return NORMAL_SPIRIT_IDS.contains(id);
    }

    /**
     * Builds a new frame array and delay for an id. Ids starting with "normal_spirit" are matched
     * exactly against suffixes 1..12, ids starting with "map_spirit" get frame set 6, and
     * "newyear_" ids get ten frames. Anything else, including null, empty and every scan_ id, is
     * logged and returns null, so callers must null-check. Every call resolves all frame ids again
     * through ResUtil.
     */
    public static SpriteFrames getSpriteFrames(Context context,String id) {
        SpriteFrames spriteFrames = null;
        // This prefix has no trailing underscore, so "normal_spirits" also enters here and takes
        // the default below. "normal_x" does not enter and ends as null, while getSpriteInfo maps
        // it to the first sprite.
        if(!TextUtils.isEmpty(id) && id.startsWith("normal_spirit")){
            // Matching is exact, so "normal_spirit_01" misses this branch and falls to the final
            // default. It reaches the same suffix-1 frames that way, but padded forms of other
            // suffixes, such as "normal_spirit_07", do not.
            if("normal_spirit_1".equals(id)){
                int result[] = new int[]{
                        ResUtil.getResourceId(context,"sprite1_01")
                        ,ResUtil.getResourceId(context,"sprite1_02")
                        ,ResUtil.getResourceId(context,"sprite1_03")
                        ,ResUtil.getResourceId(context,"sprite1_04")
                };
                // Four frames at delay 200 give one cycle of 800; suffix 2 below gives 7 × 200 =
                // 1400.
                spriteFrames = new SpriteFrames(result,200);
            }else if("normal_spirit_2".equals(id)){
                int result[] = new int[]{
                        ResUtil.getResourceId(context,"sprite2_01")
                        ,ResUtil.getResourceId(context,"sprite2_02")
                        ,ResUtil.getResourceId(context,"sprite2_03")
                        ,ResUtil.getResourceId(context,"sprite2_04")
                        ,ResUtil.getResourceId(context,"sprite2_05")
                        ,ResUtil.getResourceId(context,"sprite2_06")
                        ,ResUtil.getResourceId(context,"sprite2_07")
                };
                spriteFrames = new SpriteFrames(result,200);
            }else if("normal_spirit_3".equals(id)){
                int result[] = new int[]{
                        ResUtil.getResourceId(context,"sprite3_01")
                        ,ResUtil.getResourceId(context,"sprite3_02")
                        ,ResUtil.getResourceId(context,"sprite3_03")
                        ,ResUtil.getResourceId(context,"sprite3_04")
                        ,ResUtil.getResourceId(context,"sprite3_05")
                        ,ResUtil.getResourceId(context,"sprite3_06")
                        ,ResUtil.getResourceId(context,"sprite3_07")
                        ,ResUtil.getResourceId(context,"sprite3_08")
                };
                // Eight frames at 150 give a cycle of 1200, the shortest delay in this method.
                spriteFrames = new SpriteFrames(result,150);
            }else if("normal_spirit_4".equals(id)){
                int result[] = new int[]{
                        ResUtil.getResourceId(context,"sprint4_01")
                        ,ResUtil.getResourceId(context,"sprint4_02")
                        ,ResUtil.getResourceId(context,"sprint4_03")
                        ,ResUtil.getResourceId(context,"sprint4_04")
                        ,ResUtil.getResourceId(context,"sprint4_05")
                        ,ResUtil.getResourceId(context,"sprint4_06")
                        ,ResUtil.getResourceId(context,"sprint4_07")
                };
                spriteFrames = new SpriteFrames(result,200);
            }else if("normal_spirit_5".equals(id)){
                int result[] = new int[]{
                        ResUtil.getResourceId(context,"sprite5_01")
                        ,ResUtil.getResourceId(context,"sprite5_02")
                        ,ResUtil.getResourceId(context,"sprite5_03")
                        ,ResUtil.getResourceId(context,"sprite5_04")
                        ,ResUtil.getResourceId(context,"sprite5_05")
                        ,ResUtil.getResourceId(context,"sprite5_06")
                        ,ResUtil.getResourceId(context,"sprite5_07")
                        ,ResUtil.getResourceId(context,"sprite5_08")
                        ,ResUtil.getResourceId(context,"sprite5_09")
                };
                // Nine frames at 250 give a cycle of 2250.
                spriteFrames = new SpriteFrames(result,250);
            }else if("normal_spirit_6".equals(id)){
                // Suffix 6 plays frame set 7 (fifteen frames at 260, a cycle of 3900), matching
                // getSpriteInfo's dialog_sprite07 image for suffix 6. Set 6 is used for map ids
                // instead.
                int result[] = new int[]{
                        ResUtil.getResourceId(context,"sprite7_01")
                        ,ResUtil.getResourceId(context,"sprite7_02")
                        ,ResUtil.getResourceId(context,"sprite7_03")
                        ,ResUtil.getResourceId(context,"sprite7_04")
                        ,ResUtil.getResourceId(context,"sprite7_05")
                        ,ResUtil.getResourceId(context,"sprite7_06")
                        ,ResUtil.getResourceId(context,"sprite7_07")
                        ,ResUtil.getResourceId(context,"sprite7_08")
                        ,ResUtil.getResourceId(context,"sprite7_09")
                        ,ResUtil.getResourceId(context,"sprite7_10")
                        ,ResUtil.getResourceId(context,"sprite7_11")
                        ,ResUtil.getResourceId(context,"sprite7_12")
                        ,ResUtil.getResourceId(context,"sprite7_13")
                        ,ResUtil.getResourceId(context,"sprite7_14")
                        ,ResUtil.getResourceId(context,"sprite7_15")
                };
                spriteFrames = new SpriteFrames(result,260);
            }else if("normal_spirit_7".equals(id)){
                // Suffixes 7 to 12 each have twelve frames at delay 260, a cycle of 3120, and
                // their _01 frame is the static image getSpriteInfo gives for the same suffix.
                int result[] = new int[]{
                        ResUtil.getResourceId(context,"wangkai_01")
                        ,ResUtil.getResourceId(context,"wangkai_02")
                        ,ResUtil.getResourceId(context,"wangkai_03")
                        ,ResUtil.getResourceId(context,"wangkai_04")
                        ,ResUtil.getResourceId(context,"wangkai_05")
                        ,ResUtil.getResourceId(context,"wangkai_06")
                        ,ResUtil.getResourceId(context,"wangkai_07")
                        ,ResUtil.getResourceId(context,"wangkai_08")
                        ,ResUtil.getResourceId(context,"wangkai_09")
                        ,ResUtil.getResourceId(context,"wangkai_10")
                        ,ResUtil.getResourceId(context,"wangkai_11")
                        ,ResUtil.getResourceId(context,"wangkai_12")
                };
                spriteFrames = new SpriteFrames(result,260);
            }else if("normal_spirit_8".equals(id)){
                int result[] = new int[]{
                        ResUtil.getResourceId(context,"wangdalu_01")
                        ,ResUtil.getResourceId(context,"wangdalu_02")
                        ,ResUtil.getResourceId(context,"wangdalu_03")
                        ,ResUtil.getResourceId(context,"wangdalu_04")
                        ,ResUtil.getResourceId(context,"wangdalu_05")
                        ,ResUtil.getResourceId(context,"wangdalu_06")
                        ,ResUtil.getResourceId(context,"wangdalu_07")
                        ,ResUtil.getResourceId(context,"wangdalu_08")
                        ,ResUtil.getResourceId(context,"wangdalu_09")
                        ,ResUtil.getResourceId(context,"wangdalu_10")
                        ,ResUtil.getResourceId(context,"wangdalu_11")
                        ,ResUtil.getResourceId(context,"wangdalu_12")
                };
                spriteFrames = new SpriteFrames(result,260);
            }else if("normal_spirit_9".equals(id)){
                int result[] = new int[]{
                        ResUtil.getResourceId(context,"matianyu_01")
                        ,ResUtil.getResourceId(context,"matianyu_02")
                        ,ResUtil.getResourceId(context,"matianyu_03")
                        ,ResUtil.getResourceId(context,"matianyu_04")
                        ,ResUtil.getResourceId(context,"matianyu_05")
                        ,ResUtil.getResourceId(context,"matianyu_06")
                        ,ResUtil.getResourceId(context,"matianyu_07")
                        ,ResUtil.getResourceId(context,"matianyu_08")
                        ,ResUtil.getResourceId(context,"matianyu_09")
                        ,ResUtil.getResourceId(context,"matianyu_10")
                        ,ResUtil.getResourceId(context,"matianyu_11")
                        ,ResUtil.getResourceId(context,"matianyu_12")
                };
                spriteFrames = new SpriteFrames(result,260);
            }else if("normal_spirit_10".equals(id)){
                int result[] = new int[]{
                        ResUtil.getResourceId(context,"wuyue_01")
                        ,ResUtil.getResourceId(context,"wuyue_02")
                        ,ResUtil.getResourceId(context,"wuyue_03")
                        ,ResUtil.getResourceId(context,"wuyue_04")
                        ,ResUtil.getResourceId(context,"wuyue_05")
                        ,ResUtil.getResourceId(context,"wuyue_06")
                        ,ResUtil.getResourceId(context,"wuyue_07")
                        ,ResUtil.getResourceId(context,"wuyue_08")
                        ,ResUtil.getResourceId(context,"wuyue_09")
                        ,ResUtil.getResourceId(context,"wuyue_10")
                        ,ResUtil.getResourceId(context,"wuyue_11")
                        ,ResUtil.getResourceId(context,"wuyue_12")
                };
                spriteFrames = new SpriteFrames(result,260);
            }else if("normal_spirit_11".equals(id)){
                int result[] = new int[]{
                        ResUtil.getResourceId(context,"yuai_01")
                        ,ResUtil.getResourceId(context,"yuai_02")
                        ,ResUtil.getResourceId(context,"yuai_03")
                        ,ResUtil.getResourceId(context,"yuai_04")
                        ,ResUtil.getResourceId(context,"yuai_05")
                        ,ResUtil.getResourceId(context,"yuai_06")
                        ,ResUtil.getResourceId(context,"yuai_07")
                        ,ResUtil.getResourceId(context,"yuai_08")
                        ,ResUtil.getResourceId(context,"yuai_09")
                        ,ResUtil.getResourceId(context,"yuai_10")
                        ,ResUtil.getResourceId(context,"yuai_11")
                        ,ResUtil.getResourceId(context,"yuai_12")
                };
                spriteFrames = new SpriteFrames(result,260);
            }else if("normal_spirit_12".equals(id)){
                int result[] = new int[]{
                        ResUtil.getResourceId(context,"linxue_01")
                        ,ResUtil.getResourceId(context,"linxue_02")
                        ,ResUtil.getResourceId(context,"linxue_03")
                        ,ResUtil.getResourceId(context,"linxue_04")
                        ,ResUtil.getResourceId(context,"linxue_05")
                        ,ResUtil.getResourceId(context,"linxue_06")
                        ,ResUtil.getResourceId(context,"linxue_07")
                        ,ResUtil.getResourceId(context,"linxue_08")
                        ,ResUtil.getResourceId(context,"linxue_09")
                        ,ResUtil.getResourceId(context,"linxue_10")
                        ,ResUtil.getResourceId(context,"linxue_11")
                        ,ResUtil.getResourceId(context,"linxue_12")
                };
                spriteFrames = new SpriteFrames(result,260);
            }else{
                // Any other normal_spirit id, such as "normal_spirit_13" or "normal_spirit_01",
                // reuses the suffix-1 animation, so the normal branch never returns null.
                int result[] = new int[]{
                        ResUtil.getResourceId(context,"sprite1_01")
                        ,ResUtil.getResourceId(context,"sprite1_02")
                        ,ResUtil.getResourceId(context,"sprite1_03")
                        ,ResUtil.getResourceId(context,"sprite1_04")
                };
                spriteFrames = new SpriteFrames(result,200);
            }
        }else if(!TextUtils.isEmpty(id) && id.startsWith("map_spirit")){
            int result[] = new int[]{
                    ResUtil.getResourceId(context,"sprite6_01")
                    ,ResUtil.getResourceId(context,"sprite6_02")
                    ,ResUtil.getResourceId(context,"sprite6_03")
                    ,ResUtil.getResourceId(context,"sprite6_04")
                    ,ResUtil.getResourceId(context,"sprite6_05")
                    ,ResUtil.getResourceId(context,"sprite6_06")
            };
            spriteFrames = new SpriteFrames(result,200);
        }else if(!TextUtils.isEmpty(id) && id.startsWith("newyear_")){
            int result[] = new int[]{
                    ResUtil.getResourceId(context,"newyear_sprite01_01")
                    ,ResUtil.getResourceId(context,"newyear_sprite01_02")
                    ,ResUtil.getResourceId(context,"newyear_sprite01_03")
                    ,ResUtil.getResourceId(context,"newyear_sprite01_04")
                    ,ResUtil.getResourceId(context,"newyear_sprite01_05")
                    ,ResUtil.getResourceId(context,"newyear_sprite01_06")
                    ,ResUtil.getResourceId(context,"newyear_sprite01_07")
                    ,ResUtil.getResourceId(context,"newyear_sprite01_08")
                    ,ResUtil.getResourceId(context,"newyear_sprite01_09")
                    ,ResUtil.getResourceId(context,"newyear_sprite01_10")
            };
            spriteFrames = new SpriteFrames(result,250);
        }else{
            // Also reached for null and empty ids, which then appear as "null" or as nothing after
            // the colon in the message.
            PNSLoger.mustShowMsg(LOG_TAG," getanimerror id:"+id);
        }
        return spriteFrames;
    }

    /**
     * Pairs a display name with an image resource name. getResId resolves imageName on every call,
     * so a change made through setImageName shows up on the next lookup. getSpriteInfo returns a
     * fresh instance each time, so mutating one affects only that holder.
     */
    public static class SpriteInfo{
        private String imageName;
        private String name;

        /**
         * Parameters come name first, then imageName, the reverse of the field order, so callers
         * must pass the display text before the resource name.
         */
        public SpriteInfo(String name,String imageName) {
            this.imageName = imageName;
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImageName() {
            return imageName;
        }

        public void setImageName(String imageName) {
            this.imageName = imageName;
        }
        /**
         * The result depends on the Context given, since the name is resolved against that
         * Context's resources at call time.
         */
        public int getResId(Context context){
            return ResUtil.getResourceId(context, imageName);
        }
    }

    /**
     * Holds a frame resource id array and its per-frame delay. The constructor is private, so
     * outside code can only obtain instances from getSpriteFrames, though it can change both
     * values through the setters.
     */
    public static class SpriteFrames{
        int[] frames;
        /**
         * The constructor always assigns frameDelay, so this 200 initializer never survives
         * construction.
         */
        int frameDelay = 200;

        private SpriteFrames(int[] frames,int frameDelay){
            this.frames = frames;
            this.frameDelay = frameDelay;
        }

        /**
         * Returns the stored array itself, so a caller writing into it changes the frames seen by
         * every later reader of this object.
         */
        public int[] getFrames() {
            return frames;
        }

        /**
         * Stores the given array reference directly, so later edits to that array by the caller
         * show through getFrames.
         */
        public void setFrames(int[] frames) {
            this.frames = frames;
        }

        public int getFrameDelay() {
            return frameDelay;
        }

        public void setFrameDelay(int frameDelay) {
            this.frameDelay = frameDelay;
        }
    }
}
