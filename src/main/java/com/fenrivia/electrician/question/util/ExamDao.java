/*
 * Reads and updates exam questions, daily question sets and knowledge articles in a SQLite file
 * that ships as an app asset. Every public static method opens its own connection through
 * openDatabase, runs its query, and closes any cursor and the connection before returning plain
 * model objects, so no connection is kept between calls. Query methods build ExamModel rows
 * through readExamModel and then stamp the requested level on each, since readExamModel leaves it
 * unset. toggleFavorite and recordAnswer write back by ID and level, so the models passed to them
 * must carry the level of their stored row.
 */
package com.fenrivia.electrician.question.util;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fenrivia.electrician.question.App;
import com.fenrivia.electrician.question.entity.DailyExamModel;
import com.fenrivia.electrician.question.entity.ExamModel;
import com.fenrivia.electrician.question.entity.KnowledgeModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ExamDao {
    private static final String TAG = "ExamDao";
    /**
     * Formats the current day as yyyyMMdd. getDailyExams uses it to build the day key, and
     * recordAnswer stores the formatted day as a number.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);

    private static void log(String msg){
        Log.i(TAG,msg);
    }

    /**
     * Zeroes PRACTICE_TIMES and WRONG for every question of the level while leaving FAVORITE as it
     * is. Afterwards countPracticed, countMastered and countWrong return 0 for that level, and
     * getWrongExams returns an empty list.
     */
    public static void resetProgress(int level) {
        ExamDao examDao = new ExamDao();
        SQLiteDatabase db = examDao.openDatabase();
        ContentValues cv = new ContentValues();
        cv.put("PRACTICE_TIMES", 0);
        cv.put("WRONG", 0);
        db.update("ELECTRICAL_EXAM", cv, "LEVEL=?", new String[]{level + ""});
        db.close();
    }

    /**
     * page is zero-based with a fixed size of 20. Page 0 returns rows 1–20 of the level in ID
     * order, and page 2 skips 40 rows and returns rows 41–60; a page past the end yields an empty
     * list.
     */
    public static ArrayList<ExamModel> getExamsByPage(int level, int page) {
        ArrayList<ExamModel> topExams = new ArrayList<>();
        ExamDao examDao = new ExamDao();
        SQLiteDatabase db = examDao.openDatabase();
        Cursor cursor = db.rawQuery("select * from ELECTRICAL_EXAM where LEVEL=? order by ID limit 20 offset ?", new String[]{level + "", page * 20 + ""});
        // moveToFirst is false on an empty result, which keeps the do-while from reading a row
        // that does not exist.
        if (cursor.moveToFirst()) {
            do {
                ExamModel model = readExamModel(cursor);
                model.setLevel(level);
                topExams.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return topExams;
    }

    /**
     * Uses the same 20-row paging as getExamsByPage, narrowed to one question TYPE.
     */
    public static ArrayList<ExamModel> getExamsByLevelTypePage(int level, int type, int page) {
        ArrayList<ExamModel> topExams = new ArrayList<>();
        ExamDao examDao = new ExamDao();
        SQLiteDatabase db = examDao.openDatabase();
        Cursor cursor = db.rawQuery("select * from ELECTRICAL_EXAM where LEVEL=? and TYPE=? order by ID limit 20 offset ?", new String[]{level + "", type + "", page * 20 + ""});
        if (cursor.moveToFirst()) {
            do {
                ExamModel model = readExamModel(cursor);
                model.setLevel(level);
                topExams.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return topExams;
    }
    /**
     * offset is a row offset, not a page number. For example, limit 10 with offset 30 returns
     * rows 31–40.
     */
    public static ArrayList<ExamModel> getExamsByLevelTypeLimit(int level, int type,int limit,int offset) {
        ArrayList<ExamModel> topExams = new ArrayList<>();
        ExamDao examDao = new ExamDao();
        SQLiteDatabase db = examDao.openDatabase();
        Cursor cursor = db.rawQuery("select * from ELECTRICAL_EXAM where LEVEL=? and TYPE=? order by ID limit ? offset ?", new String[]{level + "", type + "",limit+"",  offset + ""});
        if (cursor.moveToFirst()) {
            do {
                ExamModel model = readExamModel(cursor);
                model.setLevel(level);
                topExams.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return topExams;
    }

    /**
     * Favorites are rows with FAVORITE equal to 1, as written by toggleFavorite. They are returned
     * in ID order without paging.
     */
    public static ArrayList<ExamModel> getFavoriteExams(int level) {
        ArrayList<ExamModel> favoriteList = new ArrayList<>();
        ExamDao examDao = new ExamDao();
        SQLiteDatabase db = examDao.openDatabase();
        Cursor cursor = db.rawQuery("select * from ELECTRICAL_EXAM where LEVEL=? and FAVORITE=? order by ID", new String[]{level + "", 1 + ""});
        if (cursor.moveToFirst()) {
            do {
                ExamModel model = readExamModel(cursor);
                model.setLevel(level);
                favoriteList.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return favoriteList;
    }

    public static int countFavorites(int level) {
        ExamDao examDao = new ExamDao();
        SQLiteDatabase db = examDao.openDatabase();
        Cursor cursor = db.rawQuery("select count(*) from ELECTRICAL_EXAM where LEVEL=? and FAVORITE=?", new String[]{level + "", 1 + ""});
        // count(*) always yields exactly one row, so moveToFirst succeeds even when nothing
        // matches and the result is then 0.
        cursor.moveToFirst();
        int ret = cursor.getInt(0);
        cursor.close();
        db.close();
        return ret;
    }

    public static int countByLevel(int level) {
        ExamDao examDao = new ExamDao();
        SQLiteDatabase db = examDao.openDatabase();
        Cursor cursor = db.rawQuery("select count(*) from ELECTRICAL_EXAM where LEVEL=?", new String[]{level + ""});
        cursor.moveToFirst();
        int ret = cursor.getInt(0);
        cursor.close();
        db.close();
        return ret;
    }

    public static int countByLevelAndType(int level, int type) {
        ExamDao examDao = new ExamDao();
        SQLiteDatabase db = examDao.openDatabase();
        Cursor cursor = db.rawQuery("select count(*) from ELECTRICAL_EXAM where LEVEL=? and TYPE=?", new String[]{level + "", type + ""});
        cursor.moveToFirst();
        int ret = cursor.getInt(0);
        cursor.close();
        db.close();
        return ret;
    }
    /**
     * Returns the same question set for a level for the whole calendar day, separately for each
     * title. The key is today's yyyyMMdd string followed by title, so two titles on the same day
     * get separate sets. The first call with a key picks count random questions and saves their
     * IDs, and later calls with that key reload those IDs instead of picking again.
     */
    public static ArrayList<ExamModel> getDailyExams(int level,int count,String title) {
        ArrayList<ExamModel> exams = new ArrayList<>();
        ExamDao examDao = new ExamDao();
        SQLiteDatabase db = examDao.openDatabase();
        Date today = Calendar.getInstance().getTime();
        String currentDay = DATE_FORMAT.format(today)+title;
        ArrayList<DailyExamModel> dailyExams = new ArrayList<>();
        Cursor cursor = db.rawQuery("select * from DAILY_EXAM where LEVEL=? and CURRENT_DAY=?", new String[]{level+"",currentDay});
        if (cursor.moveToFirst()) {
            do {
                DailyExamModel model = new DailyExamModel();
                model.setCurrentDay(cursor.getString(cursor.getColumnIndex("CURRENT_DAY")));
                model.setQuestionId(cursor.getString(cursor.getColumnIndex("ID")));
                dailyExams.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        if (dailyExams.isEmpty()){
            // Removes only rows of this level whose key does not start with today's date. Earlier
            // days are purged, while sets already stored today under other titles survive.
            db.delete("DAILY_EXAM","LEVEL=? and CURRENT_DAY not like ?",new String[]{level+"",DATE_FORMAT.format(today)+"%"});
            // The new set has fewer than count rows when the level has fewer questions. Only the
            // returned questions are saved, so later calls that day get the same smaller set.
            exams.addAll(ExamDao.getRandomExams(level,count));
            for (ExamModel exam: exams) {
                ContentValues cv = new ContentValues();
                cv.put("CURRENT_DAY",currentDay);
                cv.put("ID",exam.getIdS());
                cv.put("LEVEL",level);
                db.insert("DAILY_EXAM",null,cv);
            }
        }else {
            // Questions are reloaded one by one by ID, in the order the DAILY_EXAM cursor returned
            // them. An ID no longer present in ELECTRICAL_EXAM is skipped, so the list can shrink.
            // Reloaded models carry the current PRACTICE_TIMES, WRONG and FAVORITE values.
            for (DailyExamModel dailyExam : dailyExams) {
                cursor = db.rawQuery("select * from ELECTRICAL_EXAM where LEVEL=? and ID=?",
                        new String[]{level + "", dailyExam.getQuestionId()});
                if (cursor.moveToFirst()) {
                    ExamModel model = readExamModel(cursor);
                    model.setLevel(level);
                    exams.add(model);
                }
                cursor.close();
            }
        }
        db.close();
        return exams;
    }

    /**
     * Mastered means practiced at least once (PRACTICE_TIMES non-zero) and not marked wrong. A
     * question once answered wrongly stays out of this count until resetProgress clears WRONG.
     */
    public static int countMastered(int level) {
        ExamDao examDao = new ExamDao();
        SQLiteDatabase db = examDao.openDatabase();
        Cursor cursor = db.rawQuery("select count(*) from ELECTRICAL_EXAM where LEVEL=? and PRACTICE_TIMES!=0 and wrong=0", new String[]{level + ""});
        cursor.moveToFirst();
        int ret = cursor.getInt(0);
        cursor.close();
        db.close();
        return ret;
    }

    public static int countPracticed(int level) {
        ExamDao examDao = new ExamDao();
        SQLiteDatabase db = examDao.openDatabase();
        Cursor cursor = db.rawQuery("select count(*) from ELECTRICAL_EXAM where LEVEL=? and PRACTICE_TIMES!=0", new String[]{level + ""});
        cursor.moveToFirst();
        int ret = cursor.getInt(0);
        cursor.close();
        db.close();
        return ret;
    }

    /**
     * Unlike getExamsByPage, offset counts rows, not pages: limit 20 with offset 40 returns the
     * same rows as page 2.
     */
    public static ArrayList<ExamModel> getExamsByLimitOffset(int level, int limit, int offset) {
        ArrayList<ExamModel> topExams = new ArrayList<>();
        ExamDao examDao = new ExamDao();
        SQLiteDatabase db = examDao.openDatabase();
        Cursor cursor = db.rawQuery("select * from ELECTRICAL_EXAM where LEVEL=? order by ID limit ? offset ?", new String[]{level + "", limit + "", offset + ""});
        if (cursor.moveToFirst()) {
            do {
                ExamModel model = readExamModel(cursor);
                model.setLevel(level);
                topExams.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return topExams;
    }

    /**
     * Same as getExamsByLimitOffset with offset 0: the first limit questions of the level in ID
     * order.
     */
    public static ArrayList<ExamModel> getTopExams(int level, int limit) {
        ArrayList<ExamModel> topExams = new ArrayList<>();
        ExamDao examDao = new ExamDao();
        SQLiteDatabase db = examDao.openDatabase();
        Cursor cursor = db.rawQuery("select * from ELECTRICAL_EXAM where LEVEL=? order by ID limit ? offset 0", new String[]{level + "", limit + ""});
        if (cursor.moveToFirst()) {
            do {
                ExamModel model = readExamModel(cursor);
                model.setLevel(level);
                topExams.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return topExams;
    }

    public static ArrayList<ExamModel> getRandomExams(int level, int limit) {
        ArrayList<ExamModel> topExams = new ArrayList<>();
        ExamDao examDao = new ExamDao();
        SQLiteDatabase db = examDao.openDatabase();
        // random() gives a new order on each call, so repeated calls return different selections.
        // Within one result no row appears twice.
        Cursor cursor = db.rawQuery("select * from ELECTRICAL_EXAM where LEVEL=? order by random() limit ?", new String[]{level + "", limit + ""});
        if (cursor.moveToFirst()) {
            do {
                ExamModel model = readExamModel(cursor);
                model.setLevel(level);
                topExams.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return topExams;
    }

    /**
     * Builds a mock paper of up to 100 questions: 30 random questions of TYPE 0 followed by 70
     * random questions of TYPE 1. Each part is shorter when the level has fewer questions of that
     * type. The two parts stay in that order and are not shuffled together.
     */
    public static ArrayList<ExamModel> getMockExams(int level) {
        ArrayList<ExamModel> topExams = new ArrayList<>();
        ExamDao examDao = new ExamDao();
        SQLiteDatabase db = examDao.openDatabase();
        Cursor cursor = db.rawQuery("select * from ELECTRICAL_EXAM where LEVEL=? and type=? order by random() limit 30", new String[]{level + "", "0"});
        if (cursor.moveToFirst()) {
            do {
                ExamModel model = readExamModel(cursor);
                model.setLevel(level);
                topExams.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        cursor = db.rawQuery("select * from ELECTRICAL_EXAM where LEVEL=? and type=? order by random() limit 70", new String[]{level + "", "1"});
        if (cursor.moveToFirst()) {
            do {
                ExamModel model = readExamModel(cursor);
                model.setLevel(level);
                topExams.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return topExams;
    }

    /**
     * Wrong questions are those with WRONG equal to 1, which recordAnswer sets and only
     * resetProgress clears.
     */
    public static ArrayList<ExamModel> getWrongExams(int level) {
        ArrayList<ExamModel> wrongList = new ArrayList<>();
        ExamDao examDao = new ExamDao();
        SQLiteDatabase db = examDao.openDatabase();
        Cursor cursor = db.rawQuery("select * from ELECTRICAL_EXAM where LEVEL=? and WRONG=? order by ID", new String[]{level + "", 1 + ""});
        if (cursor.moveToFirst()) {
            do {
                ExamModel model = readExamModel(cursor);
                model.setLevel(level);
                wrongList.add(model);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return wrongList;
    }

    public static int countWrong(int level) {
        ExamDao examDao = new ExamDao();
        SQLiteDatabase db = examDao.openDatabase();
        Cursor cursor = db.rawQuery("select count(*) from ELECTRICAL_EXAM where LEVEL=? and WRONG=?", new String[]{level + "", 1 + ""});
        cursor.moveToFirst();
        int ret = cursor.getInt(0);
        cursor.close();
        db.close();
        return ret;
    }

    /**
     * Maps the row the cursor is positioned on to an ExamModel; the analysis text comes from the
     * FENXI column. LEVEL is not read, so each caller sets the level itself after this call.
     */
    private static ExamModel readExamModel(Cursor cursor) {
        ExamModel examModel = new ExamModel();
        examModel.setIdS(cursor.getString(cursor.getColumnIndex("ID")));
        examModel.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
        examModel.setSelection(cursor.getString(cursor.getColumnIndex("SELECTION")));
        examModel.setAnswer(cursor.getString(cursor.getColumnIndex("ANSWER")));
        examModel.setAnalysis(cursor.getString(cursor.getColumnIndex("FENXI")));
        examModel.setType(cursor.getInt(cursor.getColumnIndex("TYPE")));
        examModel.setPracticeTimes(cursor.getInt(cursor.getColumnIndex("PRACTICE_TIMES")));
        examModel.setFavorite(cursor.getInt(cursor.getColumnIndex("FAVORITE")));
        examModel.setWrong(cursor.getInt(cursor.getColumnIndex("WRONG")));
        return examModel;
    }

    /**
     * Loads every KNOWLEDGE row with no filter and no ORDER BY, so the order is whatever SQLite
     * returns.
     */
    public static List<KnowledgeModel> getAllKnowledge(){
        List<KnowledgeModel> knowledgeModels = new ArrayList<>();
        ExamDao examDao = new ExamDao();
        SQLiteDatabase db = examDao.openDatabase();
        Cursor cursor = db.rawQuery("select * from KNOWLEDGE",null);
        if (cursor.moveToFirst()) {
            do {
                KnowledgeModel knowledgeModel = new KnowledgeModel();
                knowledgeModel.setTitle(cursor.getString(cursor.getColumnIndex("TITLE")));
                knowledgeModel.setDes(cursor.getString(cursor.getColumnIndex("DES")));
                knowledgeModel.setCover(cursor.getString(cursor.getColumnIndex("COVER")));
                knowledgeModel.setContent(cursor.getString(cursor.getColumnIndex("CONTENT")));
                knowledgeModel.setBrowseNum(cursor.getInt(cursor.getColumnIndex("BROWSE_NUM")));
                knowledgeModels.add(knowledgeModel);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return knowledgeModels;
    }

    /**
     * Flips the flag on the given model, writes it back and returns the same instance. A FAVORITE
     * of 0 becomes 1, and any other value becomes 0. The update matches both ID and LEVEL, so the
     * model's level must equal the stored row's for the change to persist.
     */
    public static ExamModel toggleFavorite(ExamModel model) {
        model.setFavorite(model.getFavorite() == 0 ? 1 : 0);
        ExamDao examDao = new ExamDao();
        SQLiteDatabase db = examDao.openDatabase();
        ContentValues cv = new ContentValues();
        cv.put("FAVORITE", model.getFavorite());
        db.update("ELECTRICAL_EXAM", cv, "ID =? and LEVEL=?", new String[]{model.getIdS(),""+model.getLevel()});
        db.close();
        return model;
    }

    public static void recordAnswer(ExamModel model) {
        // PRACTICE_TIMES receives today's date as an eight-digit yyyyMMdd number rather than an
        // incremented count. It therefore holds the day of the last answer and is non-zero after
        // any answer, which is all countPracticed and countMastered test.
        model.setPracticeTimes(Integer.parseInt(DATE_FORMAT.format(Calendar.getInstance().getTime())));
        // WRONG only moves from 0 to 1, so a later correct answer leaves it at 1. getMyAnswer must
        // be non-null here.
        if (model.getWrong() == 0 && !model.getMyAnswer().equals(model.getAnswer())) {
            model.setWrong(1);
        }
        ExamDao examDao = new ExamDao();
        SQLiteDatabase db = examDao.openDatabase();
        ContentValues cv = new ContentValues();
        cv.put("PRACTICE_TIMES", model.getPracticeTimes());
        cv.put("WRONG", model.getWrong());
        db.update("ELECTRICAL_EXAM", cv, "ID =? and LEVEL=?", new String[]{model.getIdS(),""+model.getLevel()});
        db.close();
    }

    @SuppressLint("SdCardPath")
    public SQLiteDatabase openDatabase() {
        String databaseFilename = App.getInstance().getDatabasePath("data1.db").getParent();
        // Rebuilds, from its parent directory, the same path that getDatabasePath gives for
        // data1.db.
        databaseFilename = databaseFilename + "/" + "data" + "1" + ".db";
        File dbFile = new File(databaseFilename);
        if (dbFile.exists()) {
            log("存在数据库");
            return SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        }
        File dbDir = App.getInstance().getDatabasePath("data1.db").getParentFile();
        log("pathStr=" + dbDir);
        // mkdir also returns false when the directory already exists. The result is only logged,
        // and the copy runs either way.
        boolean isCreate = dbDir.mkdir();
        if (isCreate) {
            log("创建成功");
        } else {
            log("创建失败");
        }
        // 首次使用时从assets复制数据库
        try {
            InputStream stream = App.getInstance().getAssets().open("data" + "1" + ".db");
            log("" + stream);
            FileOutputStream fos = new FileOutputStream(dbFile);
            // Copies in 1024-byte chunks until read returns -1 at the end of the asset.
            byte[] buffer = new byte[1024];
            int count = 0;
            while ((count = stream.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
            fos.flush();
            fos.close();
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Returns null if the asset copy throws, and deletes the partial file so that the next
            // call copies again. Otherwise it recurses once, and that call finds the file and opens
            // it.
            dbFile.delete();
            return null;
        }
        return openDatabase();
    }
}
