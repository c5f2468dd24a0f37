/*
 * Reads and writes files in a root_path folder on external storage. Text is passed through
 * AESUtil.encrypt on save and AESUtil.decrypt on read. Bitmaps are saved as PNGs named by the
 * current millisecond in an images subfolder. When external storage is not mounted, each method
 * does nothing or returns null. root_path is public and static, so changing it moves all later
 * calls; save and read find the same data only with the same root_path and file name.
 */
package cn.rendanix.framework.utility;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class FileHelper {

	/**
	 * Folder name below the external storage root, shared by every method.
	 */
	public static String root_path = "cache";
	
	
	/**
	 * 加密后保存文件到sdcard/root_path/fileName
	 * @param fileName  文件名称
	 * @param content 保存的文件内容
	 * @throws Exception
	 */
	public static void save(String fileName, String content) throws Exception {
		//外部存储已挂载时才保存
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //得到路径
            String sd_file_path = Environment.getExternalStorageDirectory()
                .getAbsolutePath()
                + File.separator
                + root_path;
            File dir = new File(sd_file_path);
            //判断目录是否存在,不存在则创建目录
            if (!dir.exists()) {
                // root_path is only one level below the storage root, so mkdir is enough here.
                dir.mkdir();
            }

            String full_path = sd_file_path + File.separator + fileName;
            File file = new File(full_path);
            //当文件不存在时,创建文件
            if(!file.exists()){
            	// The FileOutputStream below also creates the file and truncates any existing
            	// content, so a save replaces the old file entirely.
            	file.createNewFile();
            }
            //加密后写入文件
            String s = AESUtil.encrypt(content);
            // getBytes() uses the platform default charset, and read decodes with the
            // InputStreamReader default, so both sides must keep using the same charset.
            OutputStream os = new FileOutputStream(full_path);
            try {
                os.write(s.getBytes());
            } finally {
                os.close();
            }
        }
    }

    /**
     * 保存图片
     * @param bmp
     * @param ctx
     */
    public static void saveImage(Bitmap bmp, Context ctx) {
        //外部存储已挂载时才保存
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //得到路径
            String sd_file_path = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + File.separator
                    + root_path
                    + File.separator
                    + "images";
            File dir = new File(sd_file_path);
            //判断目录是否存在,不存在则创建目录
            if (!dir.exists()) {
                // mkdirs is needed because images sits two levels deep and root_path may not exist
                // yet.
                dir.mkdirs();
            }

            String fileName = System.currentTimeMillis()+".png";
            String full_path = sd_file_path + File.separator +fileName;
            File f = new File(full_path);
            //当文件不存在时,创建文件
            if(!f.exists()){
                try {
                    f.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    // If the empty file cannot be created, the method returns without writing or
                    // adding anything to the gallery.
                    return;
                }
            }
            //写入图片

            try (FileOutputStream fOut = new FileOutputStream(f)) {
                // For PNG, which is lossless, the quality value 100 is ignored.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
            } catch (Exception e) {
                e.printStackTrace();
                // A failed write is not published to the gallery.
                return;
            }


            try {
                MediaStore.Images.Media.insertImage(ctx.getContentResolver(),
                        f.getAbsolutePath(), fileName, null);
                // 最后通知图库更新
                ctx.sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                        .parse("file://" + full_path)));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 保存图片
     * @param bmp
     * @return 保存的文件路径，失败返回null
     */
    public static String saveImage2(Bitmap bmp) {
        //外部存储已挂载时才保存
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //得到路径
            String sd_file_path = Environment.getExternalStorageDirectory()
                    .getAbsolutePath()
                    + File.separator
                    + root_path
                    + File.separator
                    + "images";
            File dir = new File(sd_file_path);
            //判断目录是否存在,不存在则创建目录
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // Unlike saveImage, this method adds nothing to the gallery and gives the caller the
            // absolute path instead.
            String full_path = sd_file_path + File.separator + System.currentTimeMillis()+".png";
            File f = new File(full_path);
            //当文件不存在时,创建文件
            if(!f.exists()){
                try {
                    f.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
            //写入图片

            try (FileOutputStream fOut = new FileOutputStream(f)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
                // The path is returned only after compress and flush finish without an exception;
                // any failure falls through to null.
                return full_path;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

	
	/**
	 * 从sdcard/root_path/fileName中读取文件并解密
	 * @param fileName 保存的文件名
	 * @return
	 * @throws Exception
	 */
	public static String read(String fileName) throws Exception {
		// Stays null when storage is not mounted or the file does not exist.
		String content = null;
		//外部存储已挂载时才读取
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //得到路径
            String sd_file_path = Environment.getExternalStorageDirectory()
                .getAbsolutePath()
                + File.separator
                + root_path;
            File dir = new File(sd_file_path);
            //判断目录是否存在,不存在则创建目录
            if (!dir.exists()) {
                // A read also creates the root_path folder if it is missing, so the first read can
                // leave an empty folder behind.
                dir.mkdir();
            }

            String full_path = sd_file_path + File.separator + fileName;
            File file = new File(full_path);
            //读取文件,不存在返回null
            if(file.exists()){
            	InputStream instream = new FileInputStream(file);
            	 StringBuilder builder = new StringBuilder();
                if (instream != null) {
                    InputStreamReader inputreader = new InputStreamReader(instream);
                    BufferedReader buffreader = new BufferedReader(inputreader);
                    String line;
                    //分行读取
                    try {
                        while (( line = buffreader.readLine()) != null) {
                            // Every line, including the last, gets a trailing newline before
                            // decryption. For example, a file holding "ab" with no final newline
                            // is decrypted as "ab\n".
                            builder.append(line).append("\n");
                        }
                    } finally {
                        // Closing the underlying FileInputStream releases the file; the wrapping
                        // readers hold no other resource.
                        instream.close();
                    }
                }
                
                // The whole text is decrypted in one call, and any exception passes to the caller
                // because read declares throws Exception.
                content = AESUtil.decrypt(builder.toString());
            }
        }
        return content;
	}
}
