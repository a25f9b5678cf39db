/*
 * Persists the kitchen app's settings and cached data as strings in ConfigStore, each under a
 * fixed key, through paired static setters and getters. Flags are written as "1" or "0" and read
 * back as true only for "1". Numbers are written as decimal text and turned back into ints with
 * Integer.parseInt. Lists and objects go through the shared Gson from GsonProvider, with a
 * TypeToken so that generic element types survive deserialization. Each getter hands
 * ConfigStore.get a fallback string, and a few choose that fallback from KitchenManager.appMode or
 * from the stored run type. List editors read the whole JSON list, change it in memory and write
 * the whole list back.
 */
package com.torvovan.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torvovan.bake.R;
import com.torvovan.log.Logger;
import com.torvovan.mo.AreaDomainConfig;
import com.torvovan.mo.KitchenOrder;
import com.torvovan.mo.KoiCustommaterialValue;
import com.torvovan.mo.KoiMaterial;
import com.torvovan.mo.KoiSugarInitValue;
import com.torvovan.mo.SalesStatistics;
import com.torvovan.mo.SdkCashier;
import com.torvovan.mo.SdkKitchenProductItem;
import com.torvovan.mo.ShareKds;
import com.torvovan.mo.TasteColor;
import com.torvovan.mo.TvMarkVo;
import com.torvovan.mo.TvOperate;
import com.torvovan.util.DateUtils;
import com.torvovan.util.FeedbackPlayer;
import com.torvovan.util.GsonProvider;
import com.torvovan.util.ListUtils;
import com.torvovan.util.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class KitchenSettings {
    /**
     * Plain static state held in memory only and not part of ConfigStore in this class; it starts
     * at 1 in each process.
     */
    public static int defaultMode = 1;

    /**
     * A null list writes nothing and keeps whatever JSON was stored before. An empty list is
     * written as [] and so does replace it. The four material setters below use the same null
     * guard, each under its own key.
     */
    public static void setSugarValue(List<KoiSugarInitValue> sugarValue) {
        if (sugarValue != null) {
            // The anonymous TypeToken subclass captures List<KoiSugarInitValue>, so Gson
            // serializes with the element type known rather than as a raw List.
            ConfigStore.put("sugar_value", GsonProvider.getGson().toJson(sugarValue, new TypeToken<List<KoiSugarInitValue>>() {
            }.getType()));
        }
    }


    public static void setMaterialValue(List<KoiMaterial> materialValue) {
        if (materialValue != null) {
            ConfigStore.put("material_value", GsonProvider.getGson().toJson(materialValue, new TypeToken<List<KoiMaterial>>() {
            }.getType()));
        }
    }

    /**
     * Writes the same KoiMaterial list type as setMaterialValue but to a separate key, so the two
     * stored lists are independent and neither overwrites the other.
     */
    public static void setMaterialValueForMaterial(List<KoiMaterial> materialValueForMaterial) {
        if (materialValueForMaterial != null) {
            ConfigStore.put("material_value_for_material", GsonProvider.getGson().toJson(materialValueForMaterial, new TypeToken<List<KoiMaterial>>() {
            }.getType()));
        }
    }

    public static void setMaterialValueValue(List<KoiCustommaterialValue> materialValueValue) {
        if (materialValueValue != null) {
            ConfigStore.put("material_value_value", GsonProvider.getGson().toJson(materialValueValue, new TypeToken<List<KoiCustommaterialValue>>() {
            }.getType()));
        }
    }

    public static void setMaterialWuliaoValue(List<KoiMaterial> materialWuliaoValue) {
        if (materialWuliaoValue != null) {
            ConfigStore.put("material_wuliao_value", GsonProvider.getGson().toJson(materialWuliaoValue, new TypeToken<List<KoiMaterial>>() {
            }.getType()));
        }
    }

    public static void setAutoReceiveOrder(boolean auto) {
        // The flag is stored as the text 1 or 0, which is exactly what isAutoReceiveOrder compares
        // against.
        ConfigStore.put("isAutoReceiveOrder", auto ? "1" : "0");
    }

    public static boolean isAutoReceiveOrder() {
        String str = ConfigStore.get("isAutoReceiveOrder", "0");
        // An empty stored string falls through to false. Any stored value other than exactly "1",
        // such as "true", also reads as false.
        if (StringUtils.isNotEmpty(str)) {
            return str.equals("1");
        }
        return false;
    }

    public static void setAutoReceiveOrderPrintCurrentDay(boolean autoReceiveOrderPrintCurrentDay) {
        ConfigStore.put("AutoReceiveOrderPrintCurrentDay", autoReceiveOrderPrintCurrentDay ? "1" : "0");
    }

    public static boolean isAutoReceiveOrderPrintCurrentDay() {
        String str = ConfigStore.get("AutoReceiveOrderPrintCurrentDay", "0");
        // Compares directly without an emptiness check. The result matches the other flag getters,
        // since an empty string is not equal to "1".
        return str.equals("1");
    }

    public static void setConfirmIpInTv(boolean confirm) {
        ConfigStore.put("is_confirm_ip_in_tv", confirm ? "1" : "0");
    }

    public static boolean isConfirmIpInTv() {
        String str = ConfigStore.get("is_confirm_ip_in_tv", "0");
        if (StringUtils.isNotEmpty(str)) {
            return str.equals("1");
        }
        return false;
    }

    public static void setTvShowVideo(boolean show) {
        ConfigStore.put("is_tv_show_video", show ? "1" : "0");
    }

    public static boolean isTvShowVideo() {
        // The fallback depends on KitchenManager.appMode: with appMode 1 the flag reads true until
        // something is stored, and otherwise false. A stored "0" or "1" wins in both branches.
        if (KitchenManager.appMode == 1) {
            String str = ConfigStore.get("is_tv_show_video", "1");
            if (StringUtils.isNotEmpty(str)) {
                return str.equals("1");
            }
        } else {
            String str = ConfigStore.get("is_tv_show_video", "0");
            if (StringUtils.isNotEmpty(str)) {
                return str.equals("1");
            }
        }
        return false;
    }

    public static void setShowLoginTip(boolean showLoginTip) {
        // Stores Boolean text, "true" or "false", not the "1"/"0" encoding the other flags use, so
        // this key cannot be read with the "1" comparison used elsewhere.
        ConfigStore.put("show_login_tip", showLoginTip + "");
    }

    //是否在Boot中启动
    public static void setStartInBoot(boolean startInBoot) {
        ConfigStore.put("is_start_in_boot", startInBoot ? "1" : "0");
    }

    public static boolean isStartInBoot() {
        // Falls back to "1", so this flag reads true until a "0" has been stored.
        String str = ConfigStore.get("is_start_in_boot", "1");
        if (StringUtils.isNotEmpty(str)) {
            return str.equals("1");
        }
        return false;
    }

    public static void setTimeoutAlarm(boolean alarm) {
        ConfigStore.put("is_timeout_alarm", alarm ? "1" : "0");
    }

    public static boolean isTimeoutAlarm() {
        String str = ConfigStore.get("is_timeout_alarm", "1");
        if (StringUtils.isNotEmpty(str)) {
            return str.equals("1");
        }
        return false;
    }

    public static void setCountChefEfficient(boolean countChefEfficient) {
        ConfigStore.put("is_count_chef_efficient", countChefEfficient ? "1" : "0");
    }

    public static boolean isCountChefEfficient() {
        String str = ConfigStore.get("is_count_chef_efficient", "0");
        if (StringUtils.isNotEmpty(str)) {
            return str.equals("1");
        }
        return false;
    }

    public static void setOrderSingleShow(boolean orderSingleShow) {
        ConfigStore.put("is_order_single_show", orderSingleShow ? "1" : "0");
    }

    public static boolean isOrderSingleShow() {
        String str;
        // Uses the same appMode-dependent fallback as isTvShowVideo, with the branches in the
        // other order: appMode 1 yields "1", and any other mode yields "0".
        if (KitchenManager.appMode != 1) {
            str = ConfigStore.get("is_order_single_show", "0");
        } else {
            str = ConfigStore.get("is_order_single_show", "1");
        }
        if (StringUtils.isNotEmpty(str)) {
            return str.equals("1");
        }
        return false;
    }

    public static void setIsPrintTextPlusIv(boolean printTextPlusIv) {
        ConfigStore.put("isPrintTextPlusIv", printTextPlusIv ? "1" : "0");
    }

    public static boolean isPrintTextPlusIv() {
        String str = ConfigStore.get("isPrintTextPlusIv", "0");
        if (StringUtils.isNotEmpty(str)) {
            return str.equals("1");
        }
        return false;
    }

    public static void setTvNumberScroll(boolean tvNumberScroll) {
        ConfigStore.put("isTvNumberScroll", tvNumberScroll ? "1" : "0");
    }

    public static boolean isTvNumberScroll() {
        String s = ConfigStore.get("isTvNumberScroll", "0");
        if (StringUtils.isNotEmpty(s)) {
            return s.equals("1");
        }
        return false;
    }

    public static void setWaitGetNumber(boolean showWaitGetNumber) {
        ConfigStore.put("is_wait_get_number", showWaitGetNumber ? "1" : "0");
    }

    public static boolean isWaitGetNumber() {
        String s = ConfigStore.get("is_wait_get_number", "1");
        if (StringUtils.isNotEmpty(s)) {
            return s.equals("1");
        }
        return false;
    }

    public static void setQuickProductFrontShow(boolean quickProductFrontShow) {
        ConfigStore.put("isQuickProductFrontShow", quickProductFrontShow ? "1" : "0");
    }

    public static boolean isQuickProductFrontShow() {
        String str = ConfigStore.get("isQuickProductFrontShow", "0");
        if (StringUtils.isNotEmpty(str)) {
            return str.equals("1");
        }
        return false;
    }

    public static void setChaseProductFrontShow(boolean chaseProductFrontShow) {
        ConfigStore.put("isChaseProductFrontShow", chaseProductFrontShow ? "1" : "0");
    }

    public static boolean isChaseProductFrontShow() {
        String str = ConfigStore.get("isChaseProductFrontShow", "0");
        if (StringUtils.isNotEmpty(str)) {
            return str.equals("1");
        }
        return false;
    }

    public static void setTvNumberTextSize(int showSize) {
        // Stores the index as decimal text. getNumberTextSizeSp later uses it to pick an entry
        // from a string array resource.
        ConfigStore.put("tv_number_text_size", showSize + "");
    }

    public static int getTvNumberTextSize() {
        String showSizeStr = ConfigStore.get("tv_number_text_size", "3");
        // Returns an index, not a size. The fallback "3" and any stored value must parse as an
        // int, or Integer.parseInt throws NumberFormatException.
        return Integer.parseInt(showSizeStr);
    }

    public static int getNumberTextSizeSp() {
        String[] textSizes = FeedbackPlayer.getStringArray(R.array.number_text_size_sp_str);
        // Uses getTvNumberTextSize as an index into the number_text_size_sp_str string array and
        // parses that entry as an int. The stored index must lie within the array: index 3 needs
        // at least four entries, or ArrayIndexOutOfBoundsException is thrown.
        return Integer.parseInt(textSizes[getTvNumberTextSize()]);
    }

    public static List<String> getProductNameAds() {
        // When nothing is stored, the fallback "" makes Gson return null. The next check replaces
        // that with an empty ArrayList, so callers can always add to the result.
        List<String> productNameAds = GsonProvider.getGson().fromJson(ConfigStore.get("product_name_ads", ""), new TypeToken<List<String>>() {
        }.getType());
        if (productNameAds == null) {
            productNameAds = new ArrayList<>();
        }
        return productNameAds;
    }

    //增加广告词
    public static void addProductNameAd(String name) {
        // Read-modify-write of the whole list. The stored list is loaded, name is appended only if
        // equals finds no match, and the full list is written back even when nothing changed. For
        // stored ["a","b"], adding "b" writes ["a","b"] again, and adding "c" writes
        // ["a","b","c"].
        List<String> productNameAds = getProductNameAds();
        if (!productNameAds.contains(name)) {
            productNameAds.add(name);
        }
        ConfigStore.put("product_name_ads", GsonProvider.getGson().toJson(productNameAds, new TypeToken<List<String>>() {
        }.getType()));
    }

    //去除广告词
    public static void removeProductNameAd(String name) {
        List<String> productNameAds = getProductNameAds();
        // List.remove(Object) drops the first equal entry. The list is written back even when name
        // was not present.
        if (ListUtils.isNotEmpty(productNameAds) && productNameAds.contains(name)) {
            productNameAds.remove(name);
        }
        ConfigStore.put("product_name_ads", GsonProvider.getGson().toJson(productNameAds, new TypeToken<List<String>>() {
        }.getType()));
    }

    public static List<String> getAreaNames() {
        // Uses the same empty-to-new-list handling as getProductNameAds, under the area_name key.
        List<String> areaNames = GsonProvider.getGson().fromJson(ConfigStore.get("area_name", ""), new TypeToken<List<String>>() {
        }.getType());
        if (areaNames == null) {
            areaNames = new ArrayList<>();
        }
        return areaNames;
    }

    //增加区域名称
    public static void addAreaName(String name) {
        // Area names follow the same unique-append rule as product ads: a name already present is
        // not added again, but the list is still written back.
        List<String> areaNames = getAreaNames();
        if (!areaNames.contains(name)) {
            areaNames.add(name);
        }
        ConfigStore.put("area_name", GsonProvider.getGson().toJson(areaNames, new TypeToken<List<String>>() {
        }.getType()));
    }

    //去除区域名称
    public static void removeAreaName(String name) {
        List<String> areaNames = getAreaNames();
        if (ListUtils.isNotEmpty(areaNames) && areaNames.contains(name)) {
            areaNames.remove(name);
        }
        ConfigStore.put("area_name", GsonProvider.getGson().toJson(areaNames, new TypeToken<List<String>>() {
        }.getType()));
    }

    //增加口味颜色
    public static void addTasteColor(TasteColor tasteColor) {
        // Duplicate detection relies on TasteColor's equals. If that type does not override it,
        // contains compares references, and an equal-looking color loaded from JSON will not
        // match.
        List<TasteColor> tasteColors = getTasteColors();
        if (!tasteColors.contains(tasteColor)) {
            tasteColors.add(tasteColor);
        }
        ConfigStore.put("taste_color", GsonProvider.getGson().toJson(tasteColors, new TypeToken<List<TasteColor>>() {
        }.getType()));
    }

    //去除口味颜色
    public static void removeTasteColor(TasteColor tasteColor) {
        // Removal also goes through TasteColor's equals, so the argument must compare equal to a
        // stored entry for anything to be removed. The list is rewritten in either case.
        List<TasteColor> tasteColors = getTasteColors();
        if (ListUtils.isNotEmpty(tasteColors) && tasteColors.contains(tasteColor)) {
            tasteColors.remove(tasteColor);
        }
        ConfigStore.put("taste_color", GsonProvider.getGson().toJson(tasteColors, new TypeToken<List<TasteColor>>() {
        }.getType()));
    }

    public static List<TasteColor> getTasteColors() {
        // Both taste-color editors above load through this method. Its null-to-empty step lets
        // them work when no value has been stored yet.
        List<TasteColor> tasteColors = GsonProvider.getGson().fromJson(ConfigStore.get("taste_color", ""), new TypeToken<List<TasteColor>>() {
        }.getType());
        if (tasteColors == null) {
            tasteColors = new ArrayList<>();
        }
        return tasteColors;
    }

    public static void setAdsIp(String adsIp) {
        ConfigStore.put("ads_ip", adsIp);
    }

    public static String getAdsIp() {
        return ConfigStore.get("ads_ip", "");
    }

    public static void setTvLastMarkVo(TvMarkVo vo) {
        // Serializes with the concrete class. A null vo is written by Gson as the text null, which
        // getTvLastMarkVo parses back to null.
        ConfigStore.put("tv_last_tv_mark_vo", GsonProvider.getGson().toJson(vo, TvMarkVo.class));
    }

    public static TvMarkVo getTvLastMarkVo() {
        String str = ConfigStore.get("tv_last_tv_mark_vo", "");
        // An empty stored value returns null without calling Gson. Callers therefore see null both
        // when the key is unset and when a null was stored.
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        return GsonProvider.getGson().fromJson(str, new TypeToken<TvMarkVo>() {
        }.getType());
    }

    public static void setTvLastOperate(TvOperate vo) {
        // Follows the same pattern as setTvLastMarkVo: the whole TvOperate is stored as JSON, and
        // getTvLastOperate returns null for an empty value.
        ConfigStore.put("tv_last_tv_operate", GsonProvider.getGson().toJson(vo, TvOperate.class));
    }

    public static TvOperate getTvLastOperate() {
        String str = ConfigStore.get("tv_last_tv_operate", "");
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        return GsonProvider.getGson().fromJson(str, new TypeToken<TvOperate>() {
        }.getType());
    }

    public static void setDeviceType(int deviceType) {
        ConfigStore.put("device_type", deviceType + "");
    }

    public static int getDeviceType() {
        // The stored value may be a numeric code or one of four text labels. Two labels map to 0
        // and two map to 1. Anything else is parsed as an integer, so the fallback "0" also gives
        // 0.
        String deviceType = ConfigStore.get("device_type", "0");
        if (deviceType.equals("小票机") || deviceType.equals("Receipt Printer")) {
            return 0;
        } else if (deviceType.equals("标签机") || deviceType.equals("Label Printer")) {
            return 1;
        } else {
            // A stored value that is neither a listed label nor a decimal number makes
            // Integer.parseInt throw NumberFormatException.
            return Integer.parseInt(deviceType);
        }
    }

    public static void setPrintCount(String printCount) {
        // Takes the count as text and stores it unchecked. getPrintCount later parses it, so
        // callers must pass decimal digits such as "2".
        ConfigStore.put("print_count", printCount);
    }

    public static int getPrintCount() {
        // Falls back to "1", so the count is 1 until one has been stored.
        String printCount = ConfigStore.get("print_count", "1");
        return Integer.parseInt(printCount);
    }

    public static void setPrintTimeSpace(String printTimeSpace) {
        ConfigStore.put("print_time_space", printTimeSpace);
    }

    public static int getPrintTimeSpace() {
        // Falls back to "1000". Like getPrintCount it parses stored text, so a non-numeric value
        // set through setPrintTimeSpace surfaces here as a NumberFormatException.
        String printTimeSpace = ConfigStore.get("print_time_space", "1000");
        return Integer.parseInt(printTimeSpace);
    }

    public static void setPosPrintIp(String posPrintIp) {
        ConfigStore.put("pos_print_ip", posPrintIp);
    }

    public static String getPosPrintIp() {
        return ConfigStore.get("pos_print_ip", "");
    }

    public static void setLabelPrintIp(String labelPrintIp) {
        ConfigStore.put("label_print_ip", labelPrintIp);
    }

    public static String getLabelPrintIp() {
        return ConfigStore.get("label_print_ip", "");
    }

    public static List<String> getTvIps() {
        // Each call deserializes the list afresh, so changes a caller makes to the returned list
        // are not saved back.
        String str = ConfigStore.get("tv_ips", "");
        List<String> tvIps = GsonProvider.getGson().fromJson(str, new TypeToken<List<String>>() {
        }.getType());
        if (tvIps == null) {
            tvIps = new ArrayList<>();
        }
        return tvIps;
    }

    //增加电视 ip
    public static void addTvIp(String ip) {
        // Unlike addAreaName, this appends without a contains check, so adding the same ip twice
        // stores it twice.
        String str = ConfigStore.get("tv_ips", "");
        // The same Type is used for both the read and the write, so the JSON round-trips as
        // List<String>.
        Type listType = new TypeToken<List<String>>() {
        }.getType();
        List<String> tvIps = GsonProvider.getGson().fromJson(str, listType);
        if (tvIps == null) {
            tvIps = new ArrayList<>();
        }
        tvIps.add(ip);
        ConfigStore.put("tv_ips", GsonProvider.getGson().toJson(tvIps, listType));
    }

    //去除电视 ip
    public static void removeTvIp(String ip) {
        String str = ConfigStore.get("tv_ips", "");
        Type listType = new TypeToken<List<String>>() {
        }.getType();
        List<String> tvIps = GsonProvider.getGson().fromJson(str, listType);
        // When nothing is stored, or the list is empty, nothing is written back.
        // List.remove(Object) drops only the first matching entry, so an ip stored twice needs two
        // calls to remove.
        if (ListUtils.isNotEmpty(tvIps)) {
            tvIps.remove(ip);
            ConfigStore.put("tv_ips", GsonProvider.getGson().toJson(tvIps, listType));
        }
    }

    public static void setTvIp(String tvIp) {
        ConfigStore.put("tv_ip", tvIp);
    }

    public static String getTvIp() {
        return ConfigStore.get("tv_ip", "");
    }

    public static int getTvConnectType() {
        // Accepts either a numeric code or one of two text labels, which map to 0 and 1. The
        // fallback "1" gives 1, and any other text goes to Integer.parseInt.
        String connectType = ConfigStore.get("tv_connect_type", "1");
        if (connectType.equals("HDMI连接")) {
            return 0;
        } else if (connectType.equals("局域网连接")) {
            return 1;
        } else {
            return Integer.parseInt(connectType);
        }
    }

    public static void setWxMealNoticeIndex(Integer wxMealNoticeIndex) {
        // A null index removes the key entirely, so the next getWxMealNoticeIndex call uses its
        // run-type-dependent fallback instead of a stored value.
        if (wxMealNoticeIndex == null) {
            ConfigStore.remove("WxMealNoticeIndex");
        } else {
            ConfigStore.put("WxMealNoticeIndex", wxMealNoticeIndex + "");
        }
    }

    public static int getWxMealNoticeIndex() {
        // The fallback depends on getRunType: "KDS" gives 2, and any other run type, including the
        // empty fallback, gives 0. A stored value overrides both.
        return Integer.parseInt(ConfigStore.get("WxMealNoticeIndex", getRunType().equals("KDS") ? "2" : "0"));
    }

    public static String getStoreName() {
        return ConfigStore.get("store_name", "");
    }

    public static String getStoreAddress() {
        return ConfigStore.get("store_address", "");
    }

    public static void setClientNo(String clientNo) {
        ConfigStore.put("client_no", clientNo);
    }

    public static String getClientNo() {
        // Uses ConfigStore.read without a fallback, unlike the get calls around it. What comes
        // back for an unset key is up to ConfigStore.read.
        return ConfigStore.read("client_no");
    }

    public static void setHistoryKitchenOrders(List<KitchenOrder> historyKitchenOrders) {
        Type listType = new TypeToken<List<KitchenOrder>>() {
        }.getType();
        Gson gson = GsonProvider.getGson();
        // A null list stores "", which getHistoryKitchenOrders turns into a new empty list instead
        // of parsing.
        if (historyKitchenOrders == null) ConfigStore.put("history_kitchen_order_info", "");
        else ConfigStore.put("history_kitchen_order_info", gson.toJson(historyKitchenOrders, listType));
    }

    //获取历史厨单（最多返回100条）
    public static List<KitchenOrder> getHistoryKitchenOrders() {
        String str = ConfigStore.get("history_kitchen_order_info", "");
        Type listType = new TypeToken<List<KitchenOrder>>() {
        }.getType();
        Gson gson = GsonProvider.getGson();
        if (StringUtils.isNotEmpty(str)) {
            List<KitchenOrder> result = gson.fromJson(str, listType);
            // Caps the result at 100 entries. For 150 stored orders, subList(0, 100) returns the
            // first 100; 99 stored orders are returned whole. The sublist is a view of the freshly
            // parsed list, so storage is not trimmed and all 150 stay stored.
            if (result.size() < 100) {
                return result;
            } else {
                return result.subList(0, 100);
            }
        } else return new ArrayList<>();
    }

    public static void setHistoryKitchenProducts(List<SdkKitchenProductItem> historyKitchenProducts) {
        Type listType = new TypeToken<List<SdkKitchenProductItem>>() {
        }.getType();
        Gson gson = GsonProvider.getGson();
        // Mirrors setHistoryKitchenOrders: null becomes "", and the getter then returns an empty
        // list.
        if (historyKitchenProducts == null)
            ConfigStore.put("history_kitchen_product_info", "");
        else
            ConfigStore.put("history_kitchen_product_info", gson.toJson(historyKitchenProducts, listType));
    }

    //获取历史的厨单Product（最多返回100条）
    public static List<SdkKitchenProductItem> getHistoryKitchenProducts() {
        String str = ConfigStore.get("history_kitchen_product_info", "");
        Type listType = new TypeToken<List<SdkKitchenProductItem>>() {
        }.getType();
        Gson gson = GsonProvider.getGson();
        if (StringUtils.isNotEmpty(str)) {
            List<SdkKitchenProductItem> result = gson.fromJson(str, listType);
            // Applies the same 100-entry cap as getHistoryKitchenOrders, taken from the front of
            // the stored list. With exactly 100 stored, subList(0, 100) returns all of them.
            if (result.size() < 100) {
                return result;
            } else {
                return result.subList(0, 100);
            }
        } else return new ArrayList<>();
    }

    public static final String getLocalDeviceUid() {
        return ConfigStore.read("local_device_uid");
    }

    public static final void setLocalDeviceUid(String localDeviceUid) {
        ConfigStore.put("local_device_uid", localDeviceUid);
    }

    public static void setLoginAccount(String loginAccount) {
        ConfigStore.put("login_account", loginAccount);
    }

    public static String getLoginAccount() {
        return ConfigStore.get("login_account", "");
    }

    public static String getRingSelect(String row) {
        String str = ConfigStore.get("ring_select", "");
        // When nothing is stored, the result is built from row: row "2" gives "2,0". Once a value
        // is stored, the stored string is returned as is, whatever row holds.
        if (!StringUtils.isNotEmpty(str)) {
            return row + ",0";
        }
        return str;
    }

    public static void setRingSelect(String ringSelect) {
        ConfigStore.put("ring_select", ringSelect);
    }

    public static String getRingSelectOrderChange(String row) {
        String str = ConfigStore.get("ring_select_order_change", "");
        // Uses the same fallback rule as getRingSelect but on its own key, so the two selections
        // are stored and read separately.
        if (!StringUtils.isNotEmpty(str)) {
            return row + ",0";
        }
        return str;
    }

    public static void setRingSelectOrderChange(String ringSelectOrderChange) {
        ConfigStore.put("ring_select_order_change", ringSelectOrderChange);
    }

    public static String getKdsLocalName() {
        return ConfigStore.get("kds_local_name", "");
    }

    public static void setKdsLocalName(String kdsLocalName) {
        ConfigStore.put("kds_local_name", kdsLocalName);
    }

    public static String getKdsNumberNamePrefix() {
        return ConfigStore.get("kds_number_name_prefix", "");
    }

    public static void setKdsNumberNamePrefix(String kdsNumberNamePrefix) {
        ConfigStore.put("kds_number_name_prefix", kdsNumberNamePrefix);
    }

    public static SdkCashier getLoginCashier() {
        String s = ConfigStore.get("login_cashier", "");
        // An empty stored value gives null. A stored cashier is parsed straight into SdkCashier.
        if (StringUtils.isNotEmpty(s)) {
            return GsonProvider.getGson().fromJson(s, SdkCashier.class);
        }
        return null;
    }

    public static void setLoginCashier(SdkCashier loginCashier) {
        // Passing null stores the JSON text null. getLoginCashier sees that text as non-empty,
        // hands it to Gson, and gets null back.
        ConfigStore.put("login_cashier", GsonProvider.getGson().toJson(loginCashier, SdkCashier.class));
    }

    public static void setRememberJobNumber(boolean rememberJobNumber) {
        ConfigStore.put("RememberJobNumber", rememberJobNumber ? "1" : "0");
    }

    public static boolean isRememberJobNumber() {
        return ConfigStore.get("RememberJobNumber", "0").equals("1");
    }

    public static void setTimeoutMinute(String timeoutMinute) {
        ConfigStore.put("timeout_minute", timeoutMinute);
    }

    public static String getTimeoutMinute() {
        // Delegates with a null item, so both entry points read the same stored value and share
        // the same "20" fallback.
        return getTimeoutMinuteFor(null);
    }

    public static String getTimeoutMinuteFor(SdkKitchenProductItem productItem) {
        String timeoutMinute = ConfigStore.read("timeout_minute");
        // TextUtils.isEmpty covers both null and "", so the returned string is never null or
        // empty. Callers still receive text and must parse it themselves.
        if (TextUtils.isEmpty(timeoutMinute)) {
            timeoutMinute = "20"; //默认设置
        }
        return timeoutMinute;
    }

    public static void setTheSameFoodShowTogether(boolean theSameFoodShowTogether) {
        ConfigStore.put("is_the_same_food_show_together", theSameFoodShowTogether ? "1" : "0");
    }

    public static boolean isTheSameFoodShowTogether() {
        String s = ConfigStore.get("is_the_same_food_show_together", "0");
        if (StringUtils.isNotEmpty(s)) {
            return s.equals("1");
        }
        return false;
    }

    public static void setOperateModel(String operateModel) {
        ConfigStore.put("operate_model", operateModel);
    }

    public static String getOperateModel() {
        // The value is kept as free text. setOperateModel stores whatever string it is given, and
        // the fallback is a fixed label rather than a number.
        return ConfigStore.get("operate_model", "整单模式");
    }

    public static void setBatchInFoodCombineModel(boolean batchInFoodCombineModel) {
        ConfigStore.put("is_batch_in_food_combine_model", batchInFoodCombineModel ? "1" : "0");
    }

    public static boolean isBatchInFoodCombineModel() {
        // Falls back to "1", so this mode reads true until turned off, unlike the neighbouring
        // food-model flags that fall back to "0".
        String s = ConfigStore.get("is_batch_in_food_combine_model", "1");
        if (StringUtils.isNotEmpty(s)) {
            return s.equals("1");
        }
        return false;
    }

    public static void setCallInFoodModel(boolean callInFoodModel) {
        ConfigStore.put("is_call_in_food_model", callInFoodModel ? "1" : "0");
    }

    public static boolean isCallInFoodModel() {
        String s = ConfigStore.get("is_call_in_food_model", "0");
        if (StringUtils.isNotEmpty(s)) {
            return s.equals("1");
        }
        return false;
    }

    public static void setCombineFoodModel(boolean combineFoodModel) {
        ConfigStore.put("is_combine_food_model", combineFoodModel ? "1" : "0");
    }

    public static boolean isCombineFoodModel() {
        String s = ConfigStore.get("is_combine_food_model", "0");
        if (StringUtils.isNotEmpty(s)) {
            return s.equals("1");
        }
        return false;
    }

    public static void setPageButtonScrollEnable(boolean pageButtonScrollEnable) {
        ConfigStore.put("is_page_button_scroll_enable", pageButtonScrollEnable ? "1" : "0");
    }

    public static boolean isPageButtonScrollEnable() {
        String s = ConfigStore.get("is_page_button_scroll_enable", "0");
        if (StringUtils.isNotEmpty(s)) {
            return s.equals("1");
        }
        return false;
    }

    public static void setSyncMarkNoToMiniProgram(boolean syncMarkNoToMiniProgram) {
        ConfigStore.put("is_sync_mark_no_to_mini_program", syncMarkNoToMiniProgram ? "1" : "0");
    }

    //未设置时默认同步
    public static boolean isSyncMarkNoToMiniProgram() {
        // Unlike the other flag getters, an empty stored string also returns true here. Only a
        // stored non-empty value other than "1" reads as false.
        String s = ConfigStore.get("is_sync_mark_no_to_mini_program", "1");
        if (StringUtils.isNotEmpty(s)) {
            return s.equals("1");
        }
        return true;
    }

    public static boolean isGaodingIsNeedCallNumber() {
        String s = ConfigStore.get("isGaodingIsNeedCallNumber", "0");
        if (StringUtils.isNotEmpty(s)) {
            return s.equals("1");
        }
        return false;
    }

    public static void setSelectProductToFinishMarkNoAllCombine(boolean selectProductToFinishMarkNoAllCombine) {
        ConfigStore.put("SelectProductToFinishMarkNoAllCombine", selectProductToFinishMarkNoAllCombine ? "1" : "0");
    }

    public static boolean isSelectProductToFinishMarkNoAllCombine() {
        String s = ConfigStore.get("SelectProductToFinishMarkNoAllCombine", "1");
        // Falls back to "1" and compares directly, so an empty stored string reads as false.
        return s.equals("1");
    }

    public static void setRunType(String runType) {
        ConfigStore.put("run_type", runType);
    }

    public static String getRunType() {
        return ConfigStore.get("run_type", "");
    }

    /**
     * In-memory index shared through a public static field. This class does not write it to
     * ConfigStore, and it starts at 0 in each process.
     */
    public static int kitchenIndex = 0;

    public static void setKitchenOrders(List<KitchenOrder> kitchenOrders) {
        Type listType = new TypeToken<List<KitchenOrder>>() {
        }.getType();
        Gson gson = GsonProvider.getGson();
        // A null list stores "", which getKitchenOrders reads back as an empty list. A non-null
        // list replaces the whole stored JSON.
        if (kitchenOrders == null) ConfigStore.put("kitchen_order_info", "");
        else ConfigStore.put("kitchen_order_info", gson.toJson(kitchenOrders, listType));
    }

    public static List<KitchenOrder> getKitchenOrders() {
        String str = ConfigStore.get("kitchen_order_info", "");
        Type listType = new TypeToken<List<KitchenOrder>>() {
        }.getType();
        Gson gson = GsonProvider.getGson();
        if (StringUtils.isNotEmpty(str)) {
            // Unlike the history getters there is no 100-entry cap, so every stored order is
            // returned.
            return gson.fromJson(str, listType);
        } else return new ArrayList<>();
    }

    public static String getLastVerifyExpireDateTime() {
        // The fallback is computed on each call. While the key is unset, every call returns the
        // current date-time rather than one fixed value.
        return ConfigStore.get("LastVerifyExpireDateTime", DateUtils.getNowDateTime());
    }

    public static void setLastVerifyExpireDateTime(String lastVerifyExpireDateTime) {
        ConfigStore.put("LastVerifyExpireDateTime", lastVerifyExpireDateTime);
    }

    public static void setUiSizeIndex(int uiSizeIndex) {
        ConfigStore.put("ui_size_index", uiSizeIndex + "");
    }

    public static int getUiSizeIndex() {
        return Integer.parseInt(ConfigStore.get("ui_size_index", "2"));
    }

    public static void setKdsOriginalTargetDensityDpi(int kdsOriginalTargetDensityDpi) {
        ConfigStore.put("kds_original_target_density_dpi", kdsOriginalTargetDensityDpi + "");
    }

    public static int getKdsOriginalTargetDensityDpi() {
        // Uses -1 as the unset marker, the same sentinel that getKdsTargetDensityDpi documents for
        // its own key.
        String kdsOriginalTargetDensityDpi = ConfigStore.get("kds_original_target_density_dpi", "-1");
        return Integer.parseInt(kdsOriginalTargetDensityDpi);
    }

    public static void setKdsTargetDensityDpi(int kdsTargetDensityDpi) {
        ConfigStore.put("kds_target_density_dpi", kdsTargetDensityDpi + "");
    }

    /**
     * Returns -1 while unset.
     */
    public static int getKdsTargetDensityDpi() {
        String kdsTargetDensityDpi = ConfigStore.get("kds_target_density_dpi", "-1");
        return Integer.parseInt(kdsTargetDensityDpi);
    }


    public static void setReceiveWebAndReserveOrder(boolean receiveWeb) {
        ConfigStore.put("isReceiveWebAndReserveOrder", receiveWeb ? "1" : "0");
    }

    public static boolean isReceiveWebAndReserveOrder() {
        String str = ConfigStore.get("isReceiveWebAndReserveOrder", "0");
        if (StringUtils.isNotEmpty(str)) {
            return str.equals("1");
        }
        return false;
    }

    public static void setCreateStockFlowInFinish(boolean createStockFlowInFinish) {
        ConfigStore.put("isCreateStockFlowInFinish", createStockFlowInFinish ? "1" : "0");
    }

    public static boolean isCreateStockFlowInFinish() {
        String str = ConfigStore.get("isCreateStockFlowInFinish", "0");
        if (StringUtils.isNotEmpty(str)) {
            return str.equals("1");
        }
        return false;
    }

    public static void setDeductingRawMaterialsInFinish(boolean deductingRawMaterialsInFinish) {
        ConfigStore.put("isDeductingRawMaterialsInFinish", deductingRawMaterialsInFinish ? "1" : "0");
    }

    public static boolean isDeductingRawMaterialsInFinish() {
        String str = ConfigStore.get("isDeductingRawMaterialsInFinish", "0");
        if (StringUtils.isNotEmpty(str)) {
            return str.equals("1");
        }
        return false;
    }

    public static void setProductMergePartFinish(boolean productMergePartFinish) {
        ConfigStore.put("isProductMergePartFinish", productMergePartFinish ? "1" : "0");
    }

    public static boolean isProductMergePartFinish() {
        String str = ConfigStore.get("isProductMergePartFinish", "0");
        if (StringUtils.isNotEmpty(str)) {
            return str.equals("1");
        }
        return false;
    }

    public static void setCallWhenSearchOrder(boolean callWhenSearchOrder) {
        ConfigStore.put("isCallWhenSearchOrder", callWhenSearchOrder ? "1" : "0");
    }

    public static boolean isCallWhenSearchOrder() {
        String str = ConfigStore.get("isCallWhenSearchOrder", "0");
        if (StringUtils.isNotEmpty(str)) {
            return str.equals("1");
        }
        return false;
    }

    public static void setSelectProducerInFinish(boolean selectProducerInFinish) {
        ConfigStore.put("isSelectProducerInFinish", selectProducerInFinish ? "1" : "0");
    }

    public static boolean isSelectProducerInFinish() {
        String str = ConfigStore.get("isSelectProducerInFinish", "0");
        if (StringUtils.isNotEmpty(str)) {
            return str.equals("1");
        }
        return false;
    }

    public static void setByTime(boolean isByTime) {
        ConfigStore.put("is_by_time", isByTime ? "1" : "0");
    }

    public static boolean isByTime() {
        String str = ConfigStore.get("is_by_time", "0");
        if (StringUtils.isNotEmpty(str)) {
            return str.equals("1");
        }
        return false;
    }

    public static void setPrintByReceive(boolean isPrintByReceive) {
        ConfigStore.put("is_print_by_receive", isPrintByReceive ? "1" : "0");
    }

    public static boolean isPrintByReceive() {
        String str = ConfigStore.get("is_print_by_receive", "0");
        if (StringUtils.isNotEmpty(str)) {
            return str.equals("1");
        }
        return false;
    }

    public static void setPrintByFinish(boolean printByFinish) {
        ConfigStore.put("is_print_by_finish", printByFinish ? "1" : "0");
    }

    public static boolean isPrintByFinish() {
        String str = ConfigStore.get("is_print_by_finish", "0");
        if (StringUtils.isNotEmpty(str)) {
            return str.equals("1");
        }
        return false;
    }

    public static int getTangduVersion() {
        String str = ConfigStore.get("tangdu_version", "0");
        return Integer.parseInt(str);
    }

    public static void setProductMaxMerge(int productMaxMerge) {
        ConfigStore.put("productMaxMerge", productMaxMerge + "");
    }

    public static int getProductMaxMerge() {
        return Integer.parseInt(ConfigStore.get("productMaxMerge", "0"));
    }

    public static void setLastCrossStorePrintInfoDateTime(String lastCrossStorePrintInfoDateTime) {
        // A null time skips the adjustment and is passed to ConfigStore.put unchanged.
        if (lastCrossStorePrintInfoDateTime != null) {
            //接收的时间加一秒,即下次查询的是最后一次之后的
            Date date = DateUtils.parseDateTime(lastCrossStorePrintInfoDateTime);
            // For example, a received time ending in second 05 is stored ending in second 06. The
            // value is re-formatted through DateUtils.formatDateTime, so the stored text always
            // has that method's format.
            Date nextDate = new Date(date.getTime() + 1000);
            lastCrossStorePrintInfoDateTime = DateUtils.formatDateTime(nextDate);
        }
        ConfigStore.put("last_queryCrossStorePrintInfo_dateTime", lastCrossStorePrintInfoDateTime);
    }

    //最后查询跨网跨店打印消息接收时间
    public static String getLastCrossStorePrintInfoDateTime() {
        return ConfigStore.read("last_queryCrossStorePrintInfo_dateTime");
    }

    public static boolean isTakeOutDishPrint() {
        // Falls back to "1", so this flag reads true until a "0" is stored. It compares directly,
        // so an empty stored string reads as false.
        return ConfigStore.get("TakeOutDishPrint", "1").equals("1");
    }

    public static int getDishShowType() {
        return Integer.parseInt(ConfigStore.get("DishShowType", "1"));
    }

    public static int getDishFinishType() {
        return Integer.parseInt(ConfigStore.get("DishFinishType", "1"));
    }

    public static boolean isProductMergeInOrder() {
        return ConfigStore.get("ProductMergeInOrder", "0").equals("1");
    }

    public static boolean isScaleValueKgToJin() {
        return ConfigStore.get("ScaleValueKgToJin", "0").equals("1");
    }

    public static void setSalesStatistics(List<SalesStatistics> salesStatistics) {
        // A null or empty list writes nothing, so the previously stored statistics stay in place.
        // This setter cannot clear the key.
        if (ListUtils.isNotEmpty(salesStatistics)) {
            ConfigStore.put("SalesStatistics", GsonProvider.getGson().toJson(salesStatistics, new TypeToken<List<SalesStatistics>>() {
            }.getType()));
        }
    }

    public static List<SalesStatistics> getSalesStatistics() {
        // Starts with an empty list, which is returned as is when the key holds an empty string.
        List<SalesStatistics> salesStatisticses = new ArrayList<>();
        String sales = ConfigStore.get("SalesStatistics", "");
        if (!TextUtils.isEmpty(sales)) {
            salesStatisticses = GsonProvider.getGson().fromJson(sales, new TypeToken<List<SalesStatistics>>() {
            }.getType());
        }
        return salesStatisticses;
    }

    public static void setSalesStatisticsParamsIndex(Integer[] salesStatisticsParamsIndex) {
        ConfigStore.put("SalesStatisticsParamsIndex", GsonProvider.getGson().toJson(salesStatisticsParamsIndex, Integer[].class));
    }

    public static Integer[] getSalesStatisticsParamsIndex() {
        // Builds a four-entry default of [1, 1, 1, 3], which is returned only when nothing is
        // stored.
        Integer[] salesStatisticsParamsIndex = new Integer[4];
        salesStatisticsParamsIndex[0] = 1;
        salesStatisticsParamsIndex[1] = 1;
        salesStatisticsParamsIndex[2] = 1;
        salesStatisticsParamsIndex[3] = 3;
        String salesStatisticsParams = ConfigStore.get("SalesStatisticsParamsIndex", "");
        if (!TextUtils.isEmpty(salesStatisticsParams)) {
            // A stored array replaces the default wholesale, so its length is whatever was saved,
            // not necessarily four. Stored entries are not merged with the defaults.
            salesStatisticsParamsIndex = GsonProvider.getGson().fromJson(salesStatisticsParams, Integer[].class);
        }
        return salesStatisticsParamsIndex;
    }

    public static void setBatchingUrl(String batchingUrl) {
        ConfigStore.put("BatchingUrl", batchingUrl);
    }

    public static String getBatchingUrl() {
        return ConfigStore.get("BatchingUrl", "");
    }

    public static void setBatchingAccount(String batchingAccount) {
        ConfigStore.put("BatchingAccount", batchingAccount);
    }

    public static String getBatchingAccount() {
        return ConfigStore.get("BatchingAccount", "");
    }

    public static void setBatchingPassword(String batchingPassword) {
        ConfigStore.put("BatchingPassword", batchingPassword);
    }

    public static String getBatchingPassword() {
        return ConfigStore.get("BatchingPassword", "");
    }

    public static void setBatchingLastDate(String batchingLastDate) {
        ConfigStore.put("BatchingLastDate", batchingLastDate);
    }

    public static String getBatchingLastDate() {
        return ConfigStore.get("BatchingLastDate", "");
    }

    public static void setUniqueAppId(String uniqueAppId) {
        ConfigStore.put("unique_app_id", uniqueAppId);
    }

    public static String getUniqueAppId() {
        return ConfigStore.get("unique_app_id", "");
    }

    public static void setNotificationForTvIndex(int index) {
        ConfigStore.put("NotificationForTvIndex", index + "");
    }

    public static int getNotificationForTvIndex() {
        return Integer.parseInt(ConfigStore.get("NotificationForTvIndex", "0"));
    }

    public static void setLastNumberNameMap(HashMap<String, String> lastNumberNameMap) {
        // The TypeToken keeps the String key and value types. A null map is written as the JSON
        // text null, which getLastNumberNameMap turns into an empty map.
        ConfigStore.put("lastNumberNameMap", GsonProvider.getGson().toJson(lastNumberNameMap, new TypeToken<HashMap<String, String>>() {
        }.getType()));
    }

    public static HashMap<String, String> getLastNumberNameMap() {
        HashMap<String, String> map = GsonProvider.getGson().fromJson(ConfigStore.get("lastNumberNameMap", ""), new TypeToken<HashMap<String, String>>() {
        }.getType());
        // An empty stored string also parses to null and is replaced by a new empty HashMap, so
        // the result is never null.
        if (map == null) {
            map = new HashMap<String, String>();
        }
        return map;
    }

    public static void setGeTuiPushAlias(String geTuiPushAlias) {
        ConfigStore.put("GeTuiPushAlias", geTuiPushAlias);
    }

    public static String getGeTuiPushAlias() {
        return ConfigStore.get("GeTuiPushAlias", "");
    }

    public static void setProcessType(int processType) {
        ConfigStore.put("processType", processType + "");
    }

    public static void setCallCount(String callCount) {
        ConfigStore.put("call_count", callCount);
    }

    public static int getCallCount() {
        // Falls back to "2". setCallCount stores raw text, so the stored value must hold decimal
        // digits for this parse to succeed.
        String str = ConfigStore.get("call_count", "2");
        return Integer.parseInt(str);
    }


    public static void setCallMsg(String callMsg) {
        ConfigStore.put("call_msg", callMsg);
    }

    public static String getCallMsg(String orderNo) {
        // With appMode 1, a fixed text is returned before the store is read, so the stored
        // call_msg and orderNo play no part in that mode.
        if (KitchenManager.appMode == 1) {
            return "请取茶";
        }
        String str = ConfigStore.get("call_msg", "");
        // Otherwise a stored message wins. With none stored, orderNo itself becomes the message:
        // orderNo "A12" returns "A12".
        if (StringUtils.isNotEmpty(str)) {
            return str;
        }
        return orderNo;
    }

    public static void setOrderItemViewHeight(Integer heightValue) {
        ConfigStore.put("order_item_view_height", heightValue + "");
    }

    public static Integer getOrderItemViewHeight() {
        // Falls back to "470". The setter stores heightValue as text through string concatenation.
        String height = ConfigStore.get("order_item_view_height", "470");
        return Integer.parseInt(height);
    }

    public static void setDishMenuByTime(String dishMenuByTime) {
        ConfigStore.put("dish_menu_by_time", dishMenuByTime);
    }

    public static int getDishMenuByTime() {
        String s = ConfigStore.get("dish_menu_by_time", "0");
        // Only a non-empty stored value is parsed. An empty string gives 0, the same result as the
        // fallback.
        if (StringUtils.isNotEmpty(s)) {
            return Integer.parseInt(s);
        }
        return 0;
    }

    public static void setDishMenuImageUrl(String dishMenuImageUrl) {
        ConfigStore.put("dish_menu_image_url", dishMenuImageUrl);
    }

    public static String getDishMenuImageUrl() {
        return ConfigStore.get("dish_menu_image_url", "");
    }

    public static void setDishShowSize(int dishShowSize) {
        ConfigStore.put("DishShowSize", dishShowSize + "");
    }

    public static int getDishShowSize() {
        return Integer.parseInt(ConfigStore.get("DishShowSize", "0"));
    }

    public static void setKdsShare(List<ShareKds> shareKdses) {
        Type listType = new TypeToken<List<ShareKds>>() {
        }.getType();
        // Serializes the whole ShareKds list, replacing the stored JSON in one write.
        ConfigStore.put("kds_share", GsonProvider.getGson().toJson(shareKdses, listType));
    }

    public static List<ShareKds> getKdsShare() {
        String str = ConfigStore.get("kds_share", "");
        Type listType = new TypeToken<List<ShareKds>>() {
        }.getType();
        // Gson builds an ArrayList for a List type by default, which this variable relies on. Null
        // or empty results are both turned into a new empty list.
        ArrayList<ShareKds> shareKds = GsonProvider.getGson().fromJson(str, listType);
        if (ListUtils.isNotEmpty(shareKds)) {
            return shareKds;
        }
        return new ArrayList<>();
    }

    public static List<AreaDomainConfig> getDispatchConfigs() {
        // Builds a fresh Gson instead of using GsonProvider, so settings configured on the shared
        // instance do not apply to this parse.
        Gson gson = new Gson();
        Type listType = new TypeToken<List<AreaDomainConfig>>() {
        }.getType();
        String dispatchConfigs = ConfigStore.get("dispatch_configs", "");
        // Logs the raw stored JSON through Logger.printLong on every call.
        Logger.printLong("dispatchConfigs:" + dispatchConfigs);
        // Unlike the other list getters there is no null check. An empty stored value, which
        // clearDispatchConfigs writes, makes this return null rather than an empty list.
        return gson.fromJson(dispatchConfigs, listType);
    }

    public static void clearDispatchConfigs() {
        // Writes "" rather than removing the key, so getDispatchConfigs returns null afterwards.
        ConfigStore.put("dispatch_configs", "");
    }
}
