/*
 * Stores one settings map per MinkWeightObjectName, each saved as a single string in shared
 * preferences through FileHelper. getSettings parses that string into a HashMap and saveSettings
 * serializes a map back. saveSettingsValue reads the whole map, changes one key and writes every
 * entry again. The customer variant is derived separately, from the stored web-service URL.
 */
package com.ixvinex.android.feedapp.helpers;

import android.app.Activity;
import android.app.Service;
import android.content.Context;

import com.ixvinex.android.feedapp.R;
import com.ixvinex.android.feedapp.objects.MinkWeightObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Both constructors keep the application context for string lookups and hand the component to
 * FileHelper; of activity and service, only the one passed in is set.
 */
public class SettingsHelper {
    private Service service;
    private Activity activity;
    private Context context;
    private FileHelper fileHelper;

    public SettingsHelper(Activity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
        this.fileHelper = new FileHelper(activity);
    }

    public SettingsHelper(Service service) {
        this.service = service;
        this.context = service.getApplicationContext();
        this.fileHelper = new FileHelper(service);
    }

    public enum ShowType {
        TABLE,
        CHART,
        ERROR, PROGRESS
    }

    /**
     * Key names kept as constants; fields of an interface are implicitly public static final.
     */
    public interface SettingsBarcodeNames {
        String Url = "Url";
        String Username = "Username";
        String Password = "Password";
    }

    public interface MinkSettingsNames {
        String LciMac = "LciMac";
        String DateInterval = "DateInterval";
        String Animals = "Animals";
        String ShowType = "ShowType";
    }

    /**
     * Stored form is "key!=value\n;" repeated. "a!=b" maps a to b. "a!=" splits to just ["a"],
     * since split drops trailing empties, so a maps to "". An entry holding "!=" more than once
     * splits into three or more parts and is dropped. A name without a case leaves the string
     * unread, giving an empty map.
     */
    private HashMap<String, String> getSettings(MinkWeightObject.MinkWeightObjectName objectName) {
        HashMap<String, String> result = new HashMap<>();

        String settingsString = "";

        switch (objectName) {
            case ActualWeight:
                settingsString = fileHelper.getPropertyFromSharedPreferences(context.getString(R.string.key_actual_weight_settings));
                break;
            case AverageGrowth:
                settingsString = fileHelper.getPropertyFromSharedPreferences(context.getString(R.string.key_average_growth_settings));
                break;
            case Growth:
                settingsString = fileHelper.getPropertyFromSharedPreferences(context.getString(R.string.key_growth_settings));
                break;
            case AverageWeight:
                settingsString = fileHelper.getPropertyFromSharedPreferences(context.getString(R.string.key_average_weight_settings));
                break;
            case AnimalWeight:
                settingsString = fileHelper.getPropertyFromSharedPreferences(context.getString(R.string.key_animal_weight_settings));
                break;
        }

        // Pattern.quote makes both separators literal text rather than regular expressions.
        for (String setting : Arrays.asList(settingsString.split(Pattern.quote("\n;")))) {
            if (!setting.matches(""))
            {
                List<String> splitSetting = Arrays.asList(setting.split(Pattern.quote("!=")));
                if (splitSetting.size() == 2) result.put(splitSetting.get(0), splitSetting.get(1));
                else if (splitSetting.size() == 1) result.put(splitSetting.get(0), "");

            }
        }

        return result;
    }

    /**
     * Keys and values must not contain "\n;" or "!=", or getSettings will split them differently
     * on the next read. HashMap order does not matter, because the string is read back into a map.
     */
    private void saveSettings(MinkWeightObject.MinkWeightObjectName objectName, HashMap<String, String> settings) {
        String settingsString = "";

        for (HashMap.Entry<String, String> setting : settings.entrySet()){
            settingsString += setting.getKey() + "!=" + setting.getValue() + "\n;";
        }

        switch (objectName) {
            case ActualWeight:
                fileHelper.savePropertyToSharedPreferences(context.getString(R.string.key_actual_weight_settings), settingsString);
                break;
            case AverageGrowth:
                fileHelper.savePropertyToSharedPreferences(context.getString(R.string.key_average_growth_settings), settingsString);
                break;
            case Growth:
                fileHelper.savePropertyToSharedPreferences(context.getString(R.string.key_growth_settings), settingsString);
                break;
            case AverageWeight:
                fileHelper.savePropertyToSharedPreferences(context.getString(R.string.key_average_weight_settings), settingsString);
                break;
            case AnimalWeight:
                fileHelper.savePropertyToSharedPreferences(context.getString(R.string.key_animal_weight_settings), settingsString);
                break;
        }
    }

    /**
     * A key never saved returns null.
     */
    public String getSettingsValue(MinkWeightObject.MinkWeightObjectName objectName, String key) {
        return getSettings(objectName).get(key);
    }

    /**
     * Read-modify-write of the whole map: other keys are rewritten unchanged.
     */
    public void saveSettingsValue(MinkWeightObject.MinkWeightObjectName objectName, String key, String value) {
        HashMap<String, String> settings = getSettings(objectName);
        settings.put(key, value);
        saveSettings(objectName, settings);
    }

    /**
     * Checks whether the URL stored under key_ws_url contains each non-default constant's string,
     * testing the last-declared constant first, so a URL containing both strings maps to it. A URL
     * containing neither gives DEFAULT.
     */
    public CustomerName getCustomerName() {
        String customNameString = fileHelper.getPropertyFromSharedPreferences(context.getString(R.string.key_ws_url));
        CustomerName customerName;

        if (customNameString.contains(CustomerName.FC_LIMFJORDEN.toString())) {
            customerName = CustomerName.FC_LIMFJORDEN;
        }
        else if (customNameString.contains(CustomerName.SPF_PELS.toString())) {
            customerName = CustomerName.SPF_PELS;
        }
        else {
            customerName = CustomerName.DEFAULT;
        }

        return customerName;
    }

    public enum CustomerName {
        DEFAULT(""),
        SPF_PELS("spfpels"),
        FC_LIMFJORDEN("fclimfjorden");

        /**
         * Set by each constant's constructor argument, returned by toString and matched as a
         * substring by getCustomerName.
         */
        String stringValue;

        CustomerName(String stringValue) {
            this.stringValue = stringValue;
        }

        /**
         * returns the stringValue if set otherwise the name()
         */
        @Override
        public String toString(){
            return stringValue == null ? name() : stringValue;
        }
    }
}
