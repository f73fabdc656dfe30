package com.ixvinex.android.feedapp.helpers;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Class responsible for encrypting and decrypting strings, reading files
 * and storing properties in the Shared Preferences.
 * */
public class FileHelper
{
    // Contexts and services, used to retrieve shared preferences in the application folder
    private Context context;
    private Service service;
    // Shared preferences in local storage
    private SharedPreferences sharedpreferences;
    // Editor for the shared preferences in local storage
    private SharedPreferences.Editor editor;

    /**
     * Constructor 1 - Uses a Context to get the shared preferences.
     * @param context - The Context to be used to retrieve the Shared Preferences
     */
    public FileHelper(Context context) { this.context = context; }

    /**
     * Constructor 2 - Uses a Service to get the shared preferences.
     * @param service - The Service to be used to retrieve the Shared Preferences
     */
    public FileHelper(Service service) { this.service = service; }

    /**
     * Private general key, used as the Shared Preferences name and as the AES key
     */
    private static String key = "PLACEHOLDER_KEY";

    /* Shared Preferences Methods */

    /**
     * Method used to get a property from the shared preferences of
     * the application in local storage.
     * @param property - The specified property to use
     * @return The property in local storage
     */
    public String getPropertyFromSharedPreferences(String property)
    {
        // If the helper was instantiated with a Context
        if (context != null)
            // Get the shared preferences from the Context
            sharedpreferences = context.getApplicationContext().
                getSharedPreferences(key, Context.MODE_PRIVATE);
        // Otherwise
        else
            // Get the shared preferences from the Service
            sharedpreferences = service.getApplicationContext().
                getSharedPreferences(key, Context.MODE_PRIVATE);

        // Fetch and return the specified property (defaults to an empty string)
        return sharedpreferences.getString(property, "");
    }

    /**
     * Method used to save a property in-memory to the shared preferences of
     * the application in local storage.
     * @param property - The specified property to be saved
     * @param value - The value of the property
     */
    public void savePropertyToSharedPreferences(String property, String value)
    {
        // If the helper was instantiated with a Context
        if (context != null)
            // Get the shared preferences from the Context
            sharedpreferences = context.getApplicationContext().
                    getSharedPreferences(key, Context.MODE_PRIVATE);
        // Otherwise
        else
            // Get the shared preferences from the Service
            sharedpreferences = service.getApplicationContext().
                    getSharedPreferences(key, Context.MODE_PRIVATE);

        // Get the shared preferences' editor...
        editor = sharedpreferences.edit();
        // ...and add the specified property to it
        editor.putString(property, value);
        // Apply the changes
        editor.apply();
    }

    /**
     * Method used to save an entire hash map of properties in-memory
     * to the Shared Preferences of the application in local storage.
     * @param property - The properties' name
     * @param properties - The specified properties
     */
    public void savePropertiesToSharedPreferences(String property,
                                                  HashMap<String, String> properties)
    {
        // Initialize the string builder with an empty string
        String toWrite = "";

        // Go through every element in the HashMap...
        for (Map.Entry entry : properties.entrySet())
        {
            // ...and if the key actually has content
            if (!entry.getKey().toString().matches(""))
                // Add the key-value properties, separated by != and
                // followed by a semicolon and a new line
                toWrite += entry.getKey() + "!=" + entry.getValue() + ";\n";
        }

        // If the helper was instantiated with a Context
        if (context != null)
            // Get the shared preferences from the Context
            sharedpreferences = context.getApplicationContext().
                getSharedPreferences(key, Context.MODE_PRIVATE);
        // Otherwise
        else
            // Get the shared preferences from the Service
            sharedpreferences = service.getApplicationContext().
                getSharedPreferences(key, Context.MODE_PRIVATE);

        // Get the shared preferences' editor...
        editor = sharedpreferences.edit();
        // ...and put the specified string, the HashMap of properties,
        // with their right symbols parsed
        editor.putString(property, toWrite);
        // Apply the changes
        editor.apply();
    }

    /**
     * Retrieves a whole list of properties from the local storage Shared Preferences.
     * @param property - The properties' identifier
     * @return A HashMap in which the String, String objects have the properties and respective
     *         values, respectively.
     */
    public HashMap<String, String> getPropertiesFromSharedPreferences(String property)
    {
        // Create the new HashMap...
        HashMap<String, String> propertiesHash = new HashMap<>();
        // ...and get the string of properties
        String propertiesString = getPropertyFromSharedPreferences(property);

        // If it has an empty string
        if (propertiesString.matches(""))
            // Return the empty HashMap
            return propertiesHash;

        // Create the new array list by splitting the string on all the
        // delimiter characters specified on the save method
        ArrayList<String> properties = new ArrayList<>(Arrays.asList(
                propertiesString.split(";\n")));

        // For each of those Strings...
        for (String i: properties)
        {
            // If the property is empty
            if (i.trim().matches(""))
                // Continue
                continue;

            // Get the key-value pair, by splitting on the pre-specified
            // separators
            String[] propertyArray = i.split("!=");
            // If after the split, only the key was left,
            // there must have been no value to contain it,
            // and thus, put an empty string as the value
            if (propertyArray.length == 1)
                propertiesHash.put(propertyArray[0], "");
                // Otherwise, if there was an Key and Value pair,
                // add it as that
            else if (propertyArray.length == 2)
                propertiesHash.put(propertyArray[0], propertyArray[1]);
        }

        // After the for cycle has finished we can return the completed HashMap
        return propertiesHash;
    }

    /* File Reading Methods */

    /**
     * Reads a file in internal storage into a string.
     * @param path - The path in internal storage to be parsed
     * @return The file's opened string
     */
    public static String readInternalFile(String path)
    {
        // Create a new file, with the read path
        File file = new File(path);
        // Create the new output string
        StringBuilder text = new StringBuilder();
        // Initialize the line string
        String line;

        // Try, with the new BufferedReader, which is closed either way...
        try (BufferedReader br = new BufferedReader(new FileReader(file)))
        {
            // And append each line to the output string
            while ((line = br.readLine()) != null)
            {
                text.append(line);
                text.append('\n');
            }
        }
        // Catch...
        catch (IOException e) { return null; }

        // If the string isn't blank....
        if(!text.toString().matches(""))
            // Send the new string
            return text.toString();
        // Otherwise
        else
        {
            // Return null
            return null;
        }
    }

    /* AES Cryptographic Methods */

    /**
     * Decrypts the string with the newly created methods using AES.
     * @param str - The encrypted string to be decrypted
     * @return The decrypted string, or null if decryption failed
     */
    public String decrypt(String str)
    {
        try
        {
            return decryptString(str, key);
        }
        // Catch any crypto possible exceptions
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Method that initializes the cipher with the right key length
     * and start decryption using AES/CBC and a SecretKeySpec.
     * @param vals - The encrypted string
     * @param randKey - The AES key to be used
     * @return The Decrypted string
     */
    private String decryptString(String vals, String randKey) throws Exception
    {
        // Get the instance of the cipher
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Create a 16-byte long byte array of the pre-made key
        byte[] keyBytes = new byte[16];
        // Get the key as the byte array
        byte[] b = randKey.getBytes("UTF-8");
        // Copy the key's bytes to the length-dependent array
        System.arraycopy(b, 0, keyBytes, 0, b.length > keyBytes.length ? keyBytes.length : b.length);
        // Create the key spec
        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(keyBytes);
        // Initialize the cipher with the algorithm AES
        c.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        // Decrypt it
        byte[] decryptedValue64 = c.doFinal(hexToBytes(vals));
        // Transform it into a string
        String decryptedString = new String(decryptedValue64,"UTF-8");
        // Return the string
        return decryptedString;
    }

    /**
     * Method that initializes the cipher with the right key length
     * and start encryption using AES/CBC and a SecretKeySpec.
     * @param vals - The plain text string
     * @param randKey - The AES key to be used
     * @return The encrypted string
     */
    private String encryptString(String vals, String randKey) throws Exception
    {
        // Get the instance of the cipher
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Create a 16-byte long byte array of the pre-made key
        byte[] keyBytes = new byte[16];
        // Get the key as byte array
        byte[] b = randKey.getBytes("UTF-8");
        // Copy the key's bytes to the length-dependent array
        System.arraycopy(b, 0, keyBytes, 0, b.length > keyBytes.length ? keyBytes.length :
                b.length);
        // Create the key spec
        SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(keyBytes);
        // Initialize the cipher with the algorithm AES
        c.init(Cipher.ENCRYPT_MODE, key, ivSpec);
        // Encrypt it
        byte[] encryptedValue = c.doFinal(vals.getBytes("UTF-8"));
        // Transform it into a hex string and return that
        return bytesToHex(encryptedValue);
    }

    /**
     * Encrypts the string with the newly created methods using AES.
     * @param str - The plain text string
     * @return The encrypted string, or null if encryption failed
     */
    public String encrypt(String str)
    {
        try
        {
            return encryptString(str, key);
        }
        // Catch any crypto exceptions
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Converts bytes to hexadecimal characters.
     * @param bytes - The byte array to be converted
     * @return The converted hex string
     */
    private static String bytesToHex(byte[] bytes)
    {
        // If there are no bytes
        if (bytes == null) return null;

        // Iterate through them
        String ret = "";
        for (byte aByte : bytes)
        {
            // Get the hex value
            int b = aByte & 0xff;

            // If it has less than 0x10 (16 in decimal) add a 0 beforehand
            if (b < 0x10)
                ret += '0' + Integer.toHexString(b);
            // Otherwise
            else
                ret += Integer.toHexString(b);
        }

        // Return the string with the right characters length
        return ret;
    }

    /**
     * Converts hex characters to bytes.
     * @param hexString - The hexadecimal string to be converted
     * @return The converted byte array
     */
    private static byte[] hexToBytes(String hexString)
    {
        // If there is no string
        if (hexString == null) return null;
        // If the string is shorter than a single hex byte (two characters)
        else if (hexString.length() < 0x02 * 0x01) return null;

        // Iterate through them
        byte[] buff = new byte[hexString.length() / (0x02 * 0x01)];
        for (int i = 0; i < buff.length; i++)
        {
            buff[i] = (byte) Integer.parseInt(hexString.substring(i * (0x02 * 0x01),
                    i * (0x02 * 0x01) + (0x02 * 0x01)), (0x08 * 0x02));
        }

        return buff;
    }
}
