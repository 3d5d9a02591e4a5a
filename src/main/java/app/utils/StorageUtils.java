package app.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.landevex.android.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * ストレージ初期化・ファイル操作系の処理
 */
public abstract class StorageUtils {

    /**
     * データ保存領域のRootディレクトリ(/mnt/...直下 or  /Android/data/...直下)
     */
    private static File rootDir;
    /**
     * データ保存ファイルのパス
     */
    private static String dataDir;
    /**
     * 投稿写真を保存するフォルダーのパス
     */
    private static String imagePath;

    /**
     * The body is empty, so the log calls in this class produce no output.
     */
    private static void log(String msg) {
    }

    /**
     * 初期化
     */
    public static void reset() {
        // An empty string or null root means not set up. The getters return "" until checkStorage
        // succeeds.
        StorageUtils.imagePath = "";
        StorageUtils.dataDir = "";
        StorageUtils.rootDir = null;
    }

    /**
     * 写真保存先パス取得
     * @return String 写真保存先パス
     */
    public static String getImagePath() {
        return StorageUtils.imagePath;
    }

    /**
     * データ保存ファイルのパス取得
     * @return String データ保存ファイルのパス
     */
    public static String getDataDir() {
        return StorageUtils.dataDir;
    }

    /**
     * 保存ファイル初期化処理
     * SD Card利用の準備、保存内容などを初期化する
     * @return String ロケールに応じた保存エラーメセージ or ""
     */
    public static String checkStorage(Context context) {
        // パス・領域初期化
        StorageUtils.reset();

        // The reset above means a failed call never keeps paths from an earlier success. Returns
        // "" on success, otherwise a localized message.
        String errMessage;
        String state = Environment.getExternalStorageState();
        // 外部ストレージ利用可能性取得
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // RootDirの作成
            if (!makeRootDir(context)) {
                // If the root cannot be created, this returns before any image path is set.
                return context.getString(R.string.storageUnavailable);
            }
            // 外部ストレージのマウント成功
            log("Mount ok");

            // Android10以降はアプリ固有の外部ファイルディレクトリを写真保存先とする
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From API 29 the image path is the app-specific directory itself, with no
                // trailing separator. Below 29, makeImageDir runs instead and builds a path ending
                // in File.separator, so callers must join file names to match.
                StorageUtils.imagePath = context.getExternalFilesDir(null).getPath();
            }

            // 結果からエラーメッセージ設定
            errMessage = (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !StorageUtils.makeImageDir(context)) ?
                    context.getString(R.string.storageUnavailableImage) : "";

        } else {
            log("Mount ng");
            errMessage = context.getString(R.string.invalidSDCard);
        }
        return errMessage;
    }

    /**
     * ファイル削除
     * @param filePath 対象ディレクトリのパス
     * @param fileName 対象ファイル名のパターン
     * @return Boolean すべて削除できたか否か
     */
    public static boolean deleteFiles(String filePath, String fileName) {
        log("---deleteFile");
        log("filePath: " + filePath + ", targetFile: " + fileName);

        // 削除対象の指定がない場合は処理スキップ
        if ((filePath == null) || (fileName == null) || filePath.equals("") || fileName.equals("")) {
            // Null or empty arguments are reported and return false without touching the file
            // system. The check also stops an empty name from matching every file in listMatching.
            DialogHelper.reportError("StorageUtils", "deleteFile()", "",
                    "ファイルパスまたはファイル名がありません","");
            return false;
        }

        boolean allDeleted = true;

        File tgtDir = new File(filePath);
        // 指定したファイルに合致する領域直下のファイルを検索して削除する
        ArrayList files = listMatching(tgtDir, fileName);
        // 合致するファイルを削除
        for (Iterator it = files.iterator(); it.hasNext(); ) {
            File file = (File)it.next();
            // Deleting continues past failures, and one report covers them all. A directory that
            // cannot be listed gives no files and a true result.
            if (!deleteFile(file)) allDeleted = false;
        }
        // どれか一つでも削除に失敗したらエラーを通知
        if (!allDeleted) {
            DialogHelper.reportError("StorageUtils", "deleteFile()", "",
                    "投稿画像を全部、または一部を削除できなかった","");
        }

        return allDeleted;
    }

    /**
     * ファイルからテキスト読み込み
     * @param file 読み込むファイル
     * @return 読み込んだテキスト(改行なしで連結)
     * @throws IOException
     */
    public static String readText(File file) throws IOException {
        log("file: " + file.getPath());
        // StringBuilderのインスタンスを生成
        StringBuilder sb = new StringBuilder();
        // ファイルを読み込むBufferedReaderを作成(エラーでも閉じる)
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String str;
            // 1行ずつ読み込み、sbに1行ずつ加える
            while ((str = br.readLine()) != null) {
                // Line breaks are dropped, so "a\nb" reads back as "ab". FileReader uses the
                // platform default charset.
                sb.append(str);
            }
        }

        return sb.toString();
    }

    /**
     * ファイルへテキスト書き込み(常に上書き)
     * @param file 書き込むファイル
     * @param body 書き込む内容
     * @param append 未使用
     * @throws IOException
     */
    public static void writeText(File file, String body, boolean append) throws IOException {
        // BufferedWriterのインスタンスを作成(close()で書き込みを確定、エラーでも閉じる)
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(file, false))) {
            // 書き込む内容を引数に文字列を書き込むだけのwriteメソッド
            bw.write(body);
        }
    }

    /**
     * 特定のディレクトリから特定ファイルでRegexフィルタをかけた一覧
     * @param dir 指定ディレクトリ
     * @param prefix 指定ファイル
     * @return ArrayList 当該ファイル一覧
     */
    public static ArrayList listMatching(File dir, String prefix) {
        String[] names = dir.list();
        // list() returns null when dir is not a readable directory; that case yields an empty
        // list.
        if (names == null) return new ArrayList();
        ArrayList files = new ArrayList();

        for (int i = 0; i < names.length; i++) {
            // An empty prefix keeps every entry. Otherwise prefix is used as a pattern, and a name
            // is kept when extractMatch returns a non-empty match.
            if (prefix.equals("")) files.add(new File(dir.getPath(), names[i]));
            else {
                String match = RegexUtils.extractMatch(names[i], prefix, false);
                if (!match.equals("")) files.add(new File(dir.getPath(), names[i]));
            }
        }

        return files;
    }

    /**
    * 指定ファイルを削除する.
    * @param file 削除対象ファイル
    * @return ファイルの削除に成功したときはtrue,失敗したときはfalse
    */
    private static boolean deleteFile(File file) {
        return file.delete();
    }

    /**
     * ファイルまたはディレクトリを作成する
     * @param file File型
     * @param aType 1:ディレクトリ, それ以外:ファイル
     * @return boolean 処理成功可否
     */
    private static boolean makeDirAndFile(File file, int aType) {
        log("---makeDirAndFile-1");
        String exists = (file.exists()) ? "exists" : "not exists";
        log("---file.exists: " + exists + ", file: " + file.getPath());

        // An existing path counts as success even if it is a file where a directory was asked for,
        // or the reverse.
        if (!file.exists()) {
            try {
                log("---type: " + aType);
                // ディレクトリ作成
                if (aType == 1) {
                    // mkdir creates only one level. Its false result, like an IOException or
                    // SecurityException, makes this return false.
                    if (!file.mkdir()) return false;
                    log("---mkdir()");
                } else {
                    // ファイル作成
                    if (!file.createNewFile()) return false;
                    log("---createNewFile()");
                }
            } catch (IOException|SecurityException ex) {
                log("---Error#makeDirAndFile: " + ex.getMessage());
                DialogHelper.reportError("StorageUtils", "makeDirAndFile", "", ex.getMessage(),"");
                return false;
            }
        }

        return true;
    }

    /**
     * ディレクトリ・ファイル作成
     * @param path パス情報
     * @param aType 1:ディレクトリ, それ以外:ファイル
     * @return boolean 処理結果
     */
    private static boolean makeDirAndFileAt(String path, int aType) {
        log("---makeDirAndFile-2");
        File file = new File(path);

        return makeDirAndFile(file, aType);
    }

    /**
     * 写真保存先ディレクトリを作成
     * @return boolean 作成できたか否か
     */
    private static boolean makeImageDir(Context context) {
        // Rootディレクトリが存在しない場合
        if (StorageUtils.rootDir == null) {
            // rootDir is set only by makeRootDir, so this requires an earlier checkStorage call.
            return false;
        }

        log("makeDirImage#fldRoot: " + StorageUtils.rootDir.getPath());
        StorageUtils.imagePath = StorageUtils.rootDir.getPath() + File.separator
                // 写真を保存するディレクトリ名
                + context.getString(R.string.dirImage) + File.separator;
        log("makeDirImage#fldImgPath: " + StorageUtils.imagePath);

        return makeDirAndFileAt(
                StorageUtils.imagePath,
                1
        );
    }

    /**
     * データ保存ファイルを作成
     * @param context コンテキスト
     * @return boolean 作成できたか否か
     */
    public static boolean makeDataDir(Context context) {
        // Needs rootDir from an earlier checkStorage call; checkStorage does not call this method
        // itself.
        if (StorageUtils.rootDir == null) {
            // 親になるディレクトリパスが未確定
            return false;
        }

        StorageUtils.dataDir = StorageUtils.rootDir.getPath() + File.separator
                // データファイル名
                + context.getString(R.string.dirData);

        // Type 2 creates this path as an empty file, not a directory.
        return makeDirAndFileAt(
                StorageUtils.dataDir,
                2
        );
    }

    /**
     * データ保存領域のRootディレクトリ生成処理
     * @return boolean 作成できたか否か
     */
    private static boolean makeRootDir(Context context) {
        // From API 29 the root is the app-specific directory from getExternalFilesDir. Earlier
        // levels use a named folder on shared external storage, which needs the storage
        // permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android10以降: /Android/data/...直下
            StorageUtils.rootDir = context.getExternalFilesDir(null);
        } else {
            // /mnt/...直下
            StorageUtils.rootDir = new File(
                    Environment.getExternalStorageDirectory().getPath() + File.separator +
                            context.getString(R.string.dirRoot)
            );
        }

        // ディレクトリの作成処理
        return makeDirAndFile(StorageUtils.rootDir, 1);
    }
}
