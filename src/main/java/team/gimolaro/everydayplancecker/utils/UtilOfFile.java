/*
 * Saves and restores the whole PlanData singleton as UTF-8 JSON through Gson, in a file under the
 * app's private files folder. Loading replaces the singleton with the parsed object; saving writes
 * the current singleton over the file.
 */
package team.gimolaro.everydayplancecker.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

import team.gimolaro.everydayplancecker.data.Const;
import team.gimolaro.everydayplancecker.data.PlanData;

/**
 * Keeps PlanData as JSON in the app's files folder, at Const.saveFilePath + Const.saveFile.
 */
public class UtilOfFile {

    private static File getSaveFile(Context context) {
        // The path is joined by plain string concatenation, so Const.saveFilePath has to carry its
        // own separators.
        return new File(context.getFilesDir() + Const.saveFilePath + Const.saveFile);
    }

    /**
     * With no saved file the current instance stays.
     */
    public static void loadPlanDataFromFile(Context context) {
        File file = getSaveFile(context);
        if(!file.exists()) return;

        try (Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8")) {
            // The instance is replaced only when reading succeeds; an IOException is logged and
            // leaves the current instance in place.
            PlanData.setInstance(new Gson().fromJson(reader, PlanData.class));
        } catch (IOException e) {
            Log.e(Const.TAG, "loadPlanDataFromFile", e);
        }
    }

    public static void savePlanDataToFile(Context context) {
        File file = getSaveFile(context);
        // Folders are created first because opening the output stream fails if the parent folder
        // is missing.
        file.getParentFile().mkdirs();

        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            new Gson().toJson(PlanData.getInstance(), writer);
        } catch (IOException e) {
            Log.e(Const.TAG, "savePlanDataToFile", e);
        }
    }
}
