package com.quarolio.rpt.utils;

import android.content.Context;

/**
 * Static wrappers over SimpleLocalStorage. Every method reads and writes through the stored
 * context, so setShareApplicationContext has to run before any of them.
 */
public class AppPref {

    private static final String FIXED_FIRSTIME_INIT = "FIXED_FIRSTIME_INIT";
    public static final String FIXED_RECORDED_MAX_TEMPERTATURE = "FIXED_RECORDED_MAX_TEMPERTATURE";
    public static final String FIXED_RECORDED_MIN_TEMPERTATURE = "FIXED_RECORDED_MIN_TEMPERTATURE";
    public static final String FIXED_RECORDED_MAX_HUMIDITY = "FIXED_RECORDED_MAX_HUMIDITY";
    public static final String FIXED_RECORDED_MIN_HUMIDITY = "FIXED_RECORDED_MIN_HUMIDITY";
    private static final String FIXED_IMAGE_GALLERY = "FIXED_IMAGE_GALLERY";
    private static final String FIXED_IMAGE_CURRENT_SELECTION = "FIXED_IMAGE_CURRENT_SELECTION";
    private static final String FIXED_MAX_ALERT = "FIXED_MAX_ALERT";
    private static final String FIXED_MIN_ALERT = "FIXED_MIN_ALERT";
    private static final String SAVE_AS_DEGREE_CMax = "SAVE_AS_DEGREE_CMax";
    private static final String SAVE_AS_DEGREE_CMin = "SAVE_AS_DEGREE_CMin";
    private static final String FIXED_LAST_BLE_NAME = "FIXED_LAST_BLE_NAME";
    private static final String FIXED_LAST_BLE_ADDRESS = "FIXED_LAST_BLE_ADDRESS";
    private static final String FIXED_SETTING_C = "FIXED_SETTING_C";
    private static final String FIXED_ALERT = "FIXED_ALERT";            // 알람을 Off / On
    private static final String LAST_UPDATE_TIME = "LAST_UPDATE_TIME";  // 마지막 업데이트 시간
    private static final String LAST_UPDATE_DATE = "LAST_UPDATE_DATE";  // 마지막 업데이트 날짜

    private static Context applicationContext = null;

    public static void setShareApplicationContext(Context target_context) {
        applicationContext = target_context;
    }

    /**
     * Once this is stored, isFirstTimeInit reports false until the stored data is cleared.
     */
    public static void firsttimerun() {
        SimpleLocalStorage.putBoolean(applicationContext, FIXED_FIRSTIME_INIT, true);
    }

    /**
     * 처음 실행인지 여부 구할때
     *
     * @return true면 처음 실행, 혹은 데이터가 삭제된 경우
     */
    public static boolean isFirstTimeInit() {
        return !SimpleLocalStorage.getBoolean(applicationContext, FIXED_FIRSTIME_INIT);
    }

    /**
     * 사진 경로 저장
     */
    public static void setImageGalleryPath(int index, String sdcard_save_file_path) {
        // Each index gets its own key, e.g. index 3 is stored under "FIXED_IMAGE_GALLERY3".
        SimpleLocalStorage.putString(applicationContext, FIXED_IMAGE_GALLERY + index, sdcard_save_file_path);
    }

    public static String getImageGalleryPath(int index) {
        return SimpleLocalStorage.getString(applicationContext, FIXED_IMAGE_GALLERY + index);
    }

    /**
     * 현재 선택한 사진
     */
    public static void setPanningImageSelectPosition(int index) {
        SimpleLocalStorage.putInt(applicationContext, FIXED_IMAGE_CURRENT_SELECTION, index);
    }

    public static int getPanningImageSelectPosition() {
        return SimpleLocalStorage.getInt(applicationContext, FIXED_IMAGE_CURRENT_SELECTION);
    }

    /**
     * Max alert 값
     */
    public static void setMaxAlertValue(int newMax) {
        SimpleLocalStorage.putInt(applicationContext, FIXED_MAX_ALERT, newMax);
    }

    public static int getMaxAlertValue() {
        return SimpleLocalStorage.getInt(applicationContext, FIXED_MAX_ALERT);
    }

    public static void saveAsDegreeValueMax(boolean max_value) {
        SimpleLocalStorage.putBoolean(applicationContext, SAVE_AS_DEGREE_CMax, max_value);
    }

    public static boolean isSaveAsDegreeValueMax() {
        return SimpleLocalStorage.getBoolean(applicationContext, SAVE_AS_DEGREE_CMax);
    }

    public static void saveAsDegreeValueMin(boolean min_value) {
        SimpleLocalStorage.putBoolean(applicationContext, SAVE_AS_DEGREE_CMin, min_value);
    }

    public static boolean isSaveAsDegreeValueMin() {
        return SimpleLocalStorage.getBoolean(applicationContext, SAVE_AS_DEGREE_CMin);
    }

    /**
     * Min alert 값
     */
    public static void setMinAlertValue(int newMin) {
        SimpleLocalStorage.putInt(applicationContext, FIXED_MIN_ALERT, newMin);
    }

    public static int getMinAlertValue() {
        return SimpleLocalStorage.getInt(applicationContext, FIXED_MIN_ALERT);
    }

    /**
     * 화씨 or 섭씨
     */
    public static void setSettingC(boolean isC) {
        AppLog.e(" setSettingC " + isC);
        SimpleLocalStorage.putBoolean(applicationContext, FIXED_SETTING_C, isC);
    }

    public static boolean isSettingC() {
        return !SimpleLocalStorage.getBoolean(applicationContext, FIXED_SETTING_C);
    }

    /**
     * 마지막 접속한 Ble name
     */
    public static String getLastBleName() {

        return SimpleLocalStorage.getString(applicationContext, FIXED_LAST_BLE_NAME);
    }

    public static void setLastBleName(String ble_name) {

        SimpleLocalStorage.putString(applicationContext, FIXED_LAST_BLE_NAME, ble_name);
    }

    /**
     * 마지막 접속한 Ble address
     */
    public static String getLastBleAddress() {

        return SimpleLocalStorage.getString(applicationContext, FIXED_LAST_BLE_ADDRESS);
    }

    public static void setLastBleAddress(String ble_address) {

        SimpleLocalStorage.putString(applicationContext, FIXED_LAST_BLE_ADDRESS, ble_address);
    }

    /**
     * RPT Max, Min 기록 Clear
     */
    public static void clearTempAndHumidityRecord() {
        // The update methods below treat a stored 0 as no record, so the first reading after this
        // call always becomes the new max and min.
        SimpleLocalStorage.clearItem(applicationContext, FIXED_RECORDED_MAX_TEMPERTATURE);
        SimpleLocalStorage.clearItem(applicationContext, FIXED_RECORDED_MIN_TEMPERTATURE);
        SimpleLocalStorage.clearItem(applicationContext, FIXED_RECORDED_MAX_HUMIDITY);
        SimpleLocalStorage.clearItem(applicationContext, FIXED_RECORDED_MIN_HUMIDITY);
    }

    /**
     * 온도 Max 기록 update
     * 기존 기록된 Max값과 비교하여 새로운 Max값인지 판별후 기록
     */
    public static void updateMaxTemp(double newMax) {
        // 0 doubles as the empty marker. Any reading replaces a 0 record.
        double max = getRecordedMaxTemp();

        // A newMax of 0 is written only when it is higher. Example: stored 30, newMax 0 keeps 30.
        if (max == 0 || newMax > max) {
            SimpleLocalStorage.putDouble(applicationContext, FIXED_RECORDED_MAX_TEMPERTATURE, newMax);
        }
    }

    /**
     * 온도 Min 기록 update
     * 기존 기록된 Min값과 비교하여 새로운 Min값인지 판별후 기록
     */
    public static void updateMinTemp(double newMin) {
        // 0 is the empty marker here too, so any reading replaces a 0 record.
        double min = getRecordedMinTemp();

        // As in the max update, a 0 reading is written only when it is lower than the current
        // min. Example: min 5, newMin 0 stores 0; min -3, newMin 0 keeps -3.
        if (min == 0 || newMin < min) {
            SimpleLocalStorage.putDouble(applicationContext, FIXED_RECORDED_MIN_TEMPERTATURE, newMin);
        }
    }

    /**
     * 습도 Max 기록 update
     * 기존 기록된 Max값과 비교하여 새로운 Max값인지 판별후 기록
     */
    public static void updateMaxHumidity(double newMax) {
        // Same rule as updateMaxTemp: a 0 record is replaced, and otherwise only higher values are
        // stored.
        double max = getRecordedMaxHumidity();

        if (max == 0 || newMax > max) {
            SimpleLocalStorage.putDouble(applicationContext, FIXED_RECORDED_MAX_HUMIDITY, newMax);
        }
    }

    /**
     * 습도 Min 기록 update
     * 기존 기록된 Min값과 비교하여 새로운 Min값인지 판별후 기록
     */
    public static void updateMinHumidity(double newMin) {
        // Same rule as updateMinTemp: a 0 record is replaced, and otherwise only lower values are
        // stored.
        double min = getRecordedMinHumidity();

        if (min == 0 || newMin < min) {
            SimpleLocalStorage.putDouble(applicationContext, FIXED_RECORDED_MIN_HUMIDITY, newMin);
        }
    }

    /**
     * 기록된 최대 온도 값 구하기
     */
    public static double getRecordedMaxTemp() {
        return SimpleLocalStorage.getDouble(applicationContext, FIXED_RECORDED_MAX_TEMPERTATURE);
    }

    /**
     * 기록된 최소 온도 값 구하기
     */
    public static double getRecordedMinTemp() {
        return SimpleLocalStorage.getDouble(applicationContext, FIXED_RECORDED_MIN_TEMPERTATURE);
    }

    /**
     * 기록된 최대 습도 값 구하기
     */
    public static double getRecordedMaxHumidity() {
        return SimpleLocalStorage.getDouble(applicationContext, FIXED_RECORDED_MAX_HUMIDITY);
    }

    /**
     * 기록된 최소 습도 값 구하기
     */
    public static double getRecordedMinHumidity() {
        return SimpleLocalStorage.getDouble(applicationContext, FIXED_RECORDED_MIN_HUMIDITY);
    }

    /**
     * 알람 On , Off
     */
    public static void setAlertStatus(boolean status){
        SimpleLocalStorage.putBoolean(applicationContext, FIXED_ALERT, status);
    }
    public static boolean getAlertStatus(){
        return SimpleLocalStorage.getBoolean(applicationContext, FIXED_ALERT);
    }

    /**
     * 마지막 업데이트 시간 기록
     */
    public static String getLastUpdateTime(){
        return SimpleLocalStorage.getString(applicationContext,LAST_UPDATE_TIME);
    }
    public static void setLastUpdateTime(String last_update_time){
        SimpleLocalStorage.putString(applicationContext, LAST_UPDATE_TIME,last_update_time);
    }
    /**
     * 마지막 업데이트 날짜 기록
     */
    public static String getLastUpdateDate(){return SimpleLocalStorage.getString(applicationContext,LAST_UPDATE_DATE); }
    public static void setLastUpdateDate(String last_update_date){
        SimpleLocalStorage.putString(applicationContext, LAST_UPDATE_DATE, last_update_date);
    }
}
