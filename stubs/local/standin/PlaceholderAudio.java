/*
 * Stand-in for the media server's audio files: zips of placeholder entries (a few bytes each, not
 * audio) under the names the app plays, for the folder MediaServer serves to the README's start
 * command. study_v1.0.2.zip holds the day sounds of db.sql's 30 days of 40 words that
 * StudyCardView (US, UK, AU) and WordCardView (ST) play; Version1_v1.0.2.zip to
 * Version4_v1.0.2.zip hold one file a day.
 */
package local.standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class PlaceholderAudio {
    private PlaceholderAudio() {
    }

    /** Writes the zips into folder and returns it. */
    public static File write(File folder) throws IOException {
        folder.mkdirs();
        List<String> study = new ArrayList<>();
        for (int day = 1; day <= 30; day++) {
            for (int word = 1; word <= 40; word++) {
                // StudyCardView gives days after 26 three-digit word numbers.
                String number = String.format(day <= 26 ? "%02d-%02d.mp3" : "%02d-%03d.mp3", day, word);
                study.add("US" + number);
                study.add("UK" + number);
                study.add("AU" + number);
                study.add(String.format("ST%02d-%02d.mp3", day, word));
            }
        }
        zip(folder, "study_v1.0.2.zip", study.toArray(new String[0]));
        for (int version = 1; version <= 4; version++) {
            String[] days = new String[30];
            for (int day = 1; day <= 30; day++) {
                days[day - 1] = String.format("V%d_Day%02d.mp3", version, day);
            }
            zip(folder, "Version" + version + "_v1.0.2.zip", days);
        }
        return folder;
    }

    /** Writes folder/name, a zip of the given entries, each holding a few placeholder bytes. */
    public static File zip(File folder, String name, String... entries) throws IOException {
        File file = new File(folder, name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                out.write(("placeholder " + entry).getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return file;
    }
}
