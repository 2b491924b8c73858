/*
 * Holds static strings: a log tag, a save folder path and a file name.
 */
package team.gimolaro.everydayplancecker.data;

public class Const {
    public static String TAG = "akchuimy";
    public static String saveFilePath = "/save/";
    public static String saveFile = "save.dat";
}
