/*
 * Loads animation timing from two raw text resources, a list of start frames and a list of end
 * frames, using the LG-specific pair when the device model begins with LU or LG. Both lists are
 * converted from 30 fps frame numbers to milliseconds. The constructor then groups fixed positions
 * of those lists into per-animation tables whose rows are [start ms, end ms]. The getters return
 * spans as int[n][2] arrays: most pick a random row that differs from the previous pick, tracked
 * in a one-element array per animation. The blink, talking, listening, phone-change and ski
 * getters return fixed or merged spans.
 */
package com.teldavio.pororo_play_en;

import android.content.Context;
import android.os.Build;

import com.teldavio.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.StringTokenizer;

public class PororoPlayData {
    private int[] basicLast;
    private int[][] basicData;
    private int[][] blinkData;
    private int[] fartLast;
    private int[][] fartData;
    private int[] tickleLast;
    private int[][] tickleData;
    private int[] sneezeLast;
    private int[][] sneezeData;
    private int lastValue;
    private Random random;
    private int[] phoneLast;
    private int[][] phoneData;
    private int[] curiousLast;
    private int[][] curiousData;
    private int[] hidingLast;
    private int[][] hidingData;
    private int[][] skiData;
    /**
     * Set in the constructor when the LG resource pair is loaded.
     */
    public boolean isLgDevice;
    private int listeningData[][];
    private int talkingData[][];
    private int phoneChangeData[][];

    public PororoPlayData(Context context) {
        // Each *Last array holds the last row chosen (for phoneLast, the first row of the last
        // group); -1 matches no row, so the first pick is never rejected.
        this.basicLast = new int[]{-1};
        this.talkingData = null;
        this.listeningData = null;
        this.fartLast = new int[]{-1};
        this.tickleLast = new int[]{-1};
        this.sneezeLast = new int[]{-1};
        this.phoneLast = new int[]{-1};
        this.curiousLast = new int[]{-1};
        this.hidingLast = new int[]{-1};
        this.isLgDevice = false;
        this.phoneChangeData = null;
        this.lastValue = -1;
        this.random = new Random();
        int[] startFrame;
        int[] endFrame;

        // Only the first two characters of Build.MODEL are compared, and only the all-upper or
        // all-lower forms of LU and LG match; a mixed-case prefix such as Lg falls through to the
        // default resources.
        String buildModel = Build.MODEL.substring(0, 2);
        if (buildModel.compareTo("LU") == 0 ||
            buildModel.compareTo("LG") == 0 ||
            buildModel.compareTo("lg") == 0 ||
            buildModel.compareTo("lu") == 0) {
            String startFrameData = readRawResource(context, R.raw.start_frame_lu);
            startFrame = parseStartFrames(startFrameData);
            endFrame = parseEndFrames(readRawResource(context, R.raw.end_frame_lu));
            this.isLgDevice = true;
        } else {
            String startFrameData = readRawResource(context, R.raw.start_frame);
            startFrame = parseStartFrames(startFrameData);
            endFrame = parseEndFrames(readRawResource(context, R.raw.end_frame));
        }

        // Each number is an index into both lists, so the lists need at least 52 entries, since 51
        // is the largest index used. If a list is too short or a parse returned null, the catch
        // logs it, and the table being built and every later one stay null.
        try {
            basicData = buildFrameTable(new int[]{0, 2, 3, 4}, startFrame, endFrame);
            blinkData = buildFrameTable(new int[]{1}, startFrame, endFrame);
            talkingData = buildFrameTable(new int[]{5, 6, 7}, startFrame, endFrame);
            listeningData = buildFrameTable(new int[]{8, 9, 10}, startFrame, endFrame);
            fartData = buildFrameTable(new int[]{11, 12, 13, 14, 15}, startFrame, endFrame);
            tickleData = buildFrameTable(new int[]{16, 17, 18, 19, 20, 21}, startFrame, endFrame);
            sneezeData = buildFrameTable(new int[]{22, 23, 24, 25}, startFrame, endFrame);
            phoneData = buildFrameTable(new int[]{28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42}, startFrame, endFrame);
            curiousData = buildFrameTable(new int[]{43, 44, 45, 46}, startFrame, endFrame);
            hidingData = buildFrameTable(new int[]{47, 48, 49, 50}, startFrame, endFrame);
            skiData = buildFrameTable(new int[]{51}, startFrame, endFrame);
            phoneChangeData = buildFrameTable(new int[]{26, 27}, startFrame, endFrame);
        } catch (ArrayIndexOutOfBoundsException e) {
            Logger.log("PororoPlayData", "Construct ArrayIndexOutOfBoundsException Error : " + e.getMessage());
        } catch (NullPointerException e) {
            Logger.log("PororoPlayData", "Construct NullPointerException Error : " + e.getMessage());
        }
    }

    /**
     * Reads one byte at a time into memory and decodes with the platform default charset through
     * toString(); after an IOException it returns whatever had been read so far.
     */
    private String readRawResource(Context context, int resId) {
        InputStream is = context.getResources().openRawResource(resId);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            int i = is.read();
            while (i != -1) {
                os.write(i);
                i = is.read();
            }
            is.close();
        } catch (IOException e) {
            Logger.log("PororoPlayData", "IOException : " + e.getMessage());
        }
        return os.toString();
    }

    /**
     * Splits on newlines only, so blank lines are skipped. A token that Integer.parseInt rejects,
     * including one ending in a carriage return, throws NumberFormatException, which neither this
     * method nor the constructor catches.
     */
    private int[] parseStartFrames(String rawData) {
        int i = 0;
        try {
            StringTokenizer tokens = new StringTokenizer(rawData, "\n");
            int[] frames = new int[tokens.countTokens()];
            while (tokens.hasMoreTokens()) {
                String token = tokens.nextToken();
                // Frame number at 30 fps to milliseconds
                frames[i] = (int) (Integer.parseInt(token) / 30.0f * 1000.0f);
                i++;
            }
            return frames;
        } catch (NullPointerException e) {
            Logger.log("PororoPlayData", "DataToken() -> NullPointerException : " + e.getMessage());
            return null;
        } catch (IndexOutOfBoundsException e) {
            Logger.log("PororoPlayData", "DataToken() -> IndexOutOfBoundsException : " + e.getMessage());
            return null;
        }
    }

    /**
     * Row i becomes [startFrame[idArray[i]], endFrame[idArray[i]]]; for ids {26, 27} the result
     * has two rows, the spans of entries 26 and 27.
     */
    private int[][] buildFrameTable(int[] idArray, int[] startFrame, int[] endFrame) {
        int[][] data = new int[idArray.length][2];
        for (int i = 0; i < idArray.length; i++) {
            for (int j = 0; j < 2; j++) {
                if (j == 0) {
                    data[i][j] = startFrame[idArray[i]];
                } else if (j == 1) {
                    data[i][j] = endFrame[idArray[i]];
                }
            }
        }
        return data;
    }

    /**
     * Draws again until the row differs from last[0], then stores it there, so the same row never
     * comes twice in a row. The table needs at least two rows; with one, the loop never ends once
     * that row has been picked. The returned array is a new copy of the chosen row.
     */
    private int[][] pickRandomFrame(int[][] dataArray, int[] last) {
        int r;
        do {
            r = this.random.nextInt(dataArray.length);
        } while (r == last[0]);
        last[0] = r;
        int[][] result = new int[1][2];
        result[0][0] = dataArray[r][0];
        result[0][1] = dataArray[r][1];

        return result;
    }

    /**
     * Same frame-to-millisecond conversion as parseStartFrames, applied to the end-frame resource.
     */
    private int[] parseEndFrames(String rawData) {
        int i = 0;
        try {
            StringTokenizer tokens = new StringTokenizer(rawData, "\n");
            int[] frames = new int[tokens.countTokens()];
            while (tokens.hasMoreTokens()) {
                String token = tokens.nextToken();
                frames[i] = (int) (Integer.parseInt(token) / 30.0f * 1000.0f);
                i++;
            }
            return frames;
        } catch (NullPointerException e) {
            Logger.log("PororoPlayData", "DataToken() -> NullPointerException : " + e.getMessage());
            return null;
        } catch (IndexOutOfBoundsException e) {
            Logger.log("PororoPlayData", "DataToken() -> IndexOutOfBoundsException : " + e.getMessage());
            return null;
        }
    }

    public int[][] getBasic() {
        if (Logger.debugEnabled && this.basicData == null) {
            Logger.log("PororoPlayData", "getBasic() return data is null");
        }
        // Random pick among entries 0, 2, 3 and 4 of the frame lists.
        return pickRandomFrame(this.basicData, this.basicLast);
    }

    public int[][] getBlink() {
        if (Logger.debugEnabled && this.blinkData == null) {
            Logger.log("PororoPlayData", "getBlink() return data is null");
        }
        // Returns the stored table itself, not a copy, so a caller that writes into it changes
        // later results.
        return this.blinkData;
    }

    public int[][] getTalking() {
        if (Logger.debugEnabled && this.talkingData == null) {
            Logger.log("PororoPlayData", "getTalking() return data is null");
        }

        // Merges the three talking entries into one span, from the start of the first plus 200 ms
        // to the end of the last; a first start of 1500 ms makes the span begin at 1700.
        int result[][] = new int[1][2];
        result[0][0] = this.talkingData[0][0] + 200;
        result[0][1] = this.talkingData[this.talkingData.length - 1][1];

        return result;
    }

    public int[][] getListening() {
        if (Logger.debugEnabled && this.listeningData == null) {
            Logger.log("PororoPlayData", "getListening() return data is null");
        }

        // Same as getTalking, but with a 300 ms offset on the start.
        int result[][] = new int[1][2];
        result[0][0] = this.listeningData[0][0] + 300;
        result[0][1] = this.listeningData[this.listeningData.length - 1][1];

        return result;
    }

    public int[][] getCurious() {
        if (Logger.debugEnabled && this.curiousData == null) {
            Logger.log("PororoPlayData", "getCurious() return data is null");
        }
        return pickRandomFrame(this.curiousData, this.curiousLast);
    }

    public int[][] getHiding() {
        if (Logger.debugEnabled && this.hidingData == null) {
            Logger.log("PororoPlayData", "getHiding() return data is null");
        }
        return pickRandomFrame(this.hidingData, this.hidingLast);
    }

    public int[][] getFart() {
        if (Logger.debugEnabled && this.fartData == null) {
            Logger.log("PororoPlayData", "getFart() return data is null");
        }
        return pickRandomFrame(this.fartData, this.fartLast);
    }

    public int[][] getTickle() {
        if (Logger.debugEnabled && this.tickleData == null) {
            Logger.log("PororoPlayData", "getTickle() return data is null");
        }
        return pickRandomFrame(this.tickleData, this.tickleLast);
    }

    public int[][] getSneeze() {
        if (Logger.debugEnabled && this.sneezeData == null) {
            Logger.log("PororoPlayData", "getSneeze() return data is null");
        }
        return pickRandomFrame(this.sneezeData, this.sneezeLast);
    }

    public int[][] getPhone() {
        if (Logger.debugEnabled && this.phoneData == null) {
            Logger.log("PororoPlayData", "getPhone() return data is null");
        }
        // Phone animations come in groups of three consecutive entries
        int r;
        do {
            // phoneData has 15 rows, so r runs from 0 to 4. phoneLast stores the group's first
            // row, r * 3, and its initial -1 never equals that; r = 2 returns rows 6 to 8, the
            // spans of entries 34 to 36.
            r = this.random.nextInt(this.phoneData.length / 3);
        } while (r * 3 == this.phoneLast[0]);
        this.phoneLast[0] = r * 3;
        Logger.log("PororoPlayData", "### r : " + r + " animTypePhone.lenth : " + this.phoneData.length);
        int[][] result = new int[3][2];
        for (r = 0; r < 3; r++) {
            result[r][0] = this.phoneData[this.phoneLast[0] + r][0];
            result[r][1] = this.phoneData[this.phoneLast[0] + r][1];
        }
        return result;
    }

    public int[][] getPhoneChangeA() {
        Logger.trace("PororoPlayData", "getPhoneChangeA <--- In");

        int result[][] = new int[1][2];
        // Entry 26 of the frame lists, copied into a new array.
        result[0][0] = this.phoneChangeData[0][0];
        result[0][1] = this.phoneChangeData[0][1];

        Logger.trace("PororoPlayData", "getPhoneChangeA <--- Out");
        return result;
    }

    public int[][] getPhoneChangeB() {
        Logger.trace("PororoPlayData", "getPhoneChangeB <-- In");
        int result[][] = new int[1][2];

        // Entry 27, with its start moved 51 ms later.
        result[0][0] = this.phoneChangeData[1][0] + 51;
        result[0][1] = this.phoneChangeData[1][1];

        Logger.trace("PororoPlayData", "getPhoneChangeB <-- Out");
        return result;
    }

    public int[][] getSki() {
        if (Logger.debugEnabled && this.skiData == null) {
            Logger.log("PororoPlayData", "getSki() return data is null");
        }
        int[][] result = new int[1][2];
        // Entry 51, the highest index the constructor uses, copied into a new array.
        result[0][0] = this.skiData[0][0];
        result[0][1] = this.skiData[0][1];
        return result;
    }
}
