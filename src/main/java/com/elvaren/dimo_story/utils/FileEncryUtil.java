/*
 * Scrambles and unscrambles files by XOR-ing the first bytes of each 1024-byte block with the
 * bytes of MM; applying the same step twice restores the data. An encrypted file is named
 * ENCRY_PRE plus the MD5 of the plain name. The decrypt methods therefore take the plain File and
 * derive the encrypted path from its parent and name. EncryptStream and EncryptFile create such
 * files; DecryptTxt and the two Decrypt overloads return the plain content as a UTF-8 string, a
 * written file or a byte array. getZipFile copies a file unchanged.
 */
package com.elvaren.dimo_story.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.kymjs.kjframe.utils.CipherUtils;

public class FileEncryUtil {

	public static final String ENCRY_PRE="ELVAREN_";
	
	private static final String MM="ELVAREN_HALIN_STORY";
	
	/**
	 * Copies path to outputPath/fileName only when that target is absent; an existing target is
	 * returned without copying. If opening or reading fails, null is returned and the created file
	 * stays behind.
	 */
	public static File getZipFile(String path,String outputPath,String fileName){
		File	eFile=new File(outputPath,fileName);
		if(!eFile.exists()){
			try {
				eFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				FileInputStream is = new FileInputStream(path);
				FileOutputStream out = new FileOutputStream(eFile);

				byte[] buffer = new byte[1024];
				int len;

				while((len = is.read(buffer))!=-1){
					out.write(buffer, 0, len);  
					out.flush();
				}
				out.close();
			} catch (FileNotFoundException e) {
				eFile=null;
				e.printStackTrace();
			} catch (IOException e) {
				eFile=null;
				e.printStackTrace();
			}

		}
		return eFile;
	}
	
	
	/**
	 * @brief 加密一个文件流到输出文件夹当中
	 * @param is 文件流
	 * @param outputPath 输出的文件夹目录
	 */
	public static File EncryptStream(InputStream is,String outputPath,String fileName){
		
		// Named from the MD5 of fileName, the same derivation the decrypt methods apply to a plain
		// file's name.
		File	eFile=new File(outputPath,ENCRY_PRE+CipherUtils.md5(fileName));
		// An existing target is never overwritten, and this case returns null just like a failure
		// does.
		if(!eFile.exists()){
			try {
				eFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				FileOutputStream out = new FileOutputStream(eFile);
				// getBytes uses the platform default charset; the block loop XORs one key byte per
				// position starting at byte 0.
				byte[] code =MM.getBytes();
				byte[] buffer = new byte[1024];
				int len;
				while((len = is.read(buffer))!=-1){
					// A block is filled before its head is encrypted, as decryption reads whole blocks.
					for(int n;len<buffer.length&&(n=is.read(buffer,len,buffer.length-len))!=-1;len+=n);
					// Only the first code.length bytes of each block change; the rest of the block
					// is written as read.
					for(int j=0;j<code.length;j++){
						buffer[j]=(byte) (buffer[j]^code[j]);//真正的加密
					}
					out.write(buffer, 0, len);  
					out.flush();
				}
				out.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// A partial output is deleted, so a failed run leaves no file that a later call
				// would skip as existing.
				eFile.delete();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				eFile.delete();
				return null;
			}

		}else{
			return null;
		}
		return eFile;
	}
	
	/**
	 * @brief 加密文件
	 * @param file 文件
	 * @return 返回加密后的文件
	 */
	public static File EncryptFile(File file){
		// Unlike EncryptStream, an existing target is opened again and overwritten.
		File	eFile=new File(file.getParentFile().getAbsolutePath()+"/"+ENCRY_PRE+CipherUtils.md5(file.getName()));
		if(!eFile.exists()){
			try {
				eFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			FileInputStream in = new FileInputStream(file);
			FileOutputStream out = new FileOutputStream(eFile);
			byte[] code =MM.getBytes();
			byte[] buffer = new byte[1024];
			int len;
			// Block boundaries follow each read, so decryption matches only when reads return the
			// same lengths on both sides.
			while((len = in.read(buffer))!=-1){
				for(int j=0;j<code.length;j++){
					buffer[j]=(byte) (buffer[j]^code[j]);//真正的加密
				}
				out.write(buffer, 0, len);  
				out.flush();
			}
			out.close();
			// Reached only after the full write, so the plain file survives any I/O failure above.
			file.delete();//删除掉原始文件只保留加密的
		} catch (FileNotFoundException e) {
			eFile=null;
			e.printStackTrace();
		} catch (IOException e) {
			eFile=null;
			e.printStackTrace();
		}
		return eFile;
	}
	

	/**
	 * 直接输出txt文档为utf8的格式
	 */
	public static String DecryptTxt(File file){
		// Reads the derived encrypted name, not file itself; only the parent and name of the plain
		// file are used.
		File	eFile=new File(file.getParentFile().getAbsolutePath()+"/"+ENCRY_PRE+CipherUtils.md5(file.getName()));
		ByteArrayOutputStream sbf=new ByteArrayOutputStream();
		try { 
			FileInputStream in = new FileInputStream(eFile);
			byte[] code =MM.getBytes();
			byte[] buffer = new byte[1024];
			int len;
			while((len = in.read(buffer))!=-1){
				for(int j=0;j<code.length;j++){
					buffer[j]=(byte) (buffer[j]^code[j]);
				}
				sbf.write(buffer,0,len);
				
			}
			
			in.close();
			
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// The decoded bytes are read as UTF-8 whatever the platform charset is.
		return new String(sbf.toByteArray(),StandardCharsets.UTF_8);
	}
	
	/**
	 * @brief 解密文件
	 * @param file 文件名
	 * @return 解密后的文件
	 */
	public static File Decrypt(File file,String decryPath){
		// Writes the plain bytes to decryPath and returns that file; any exception returns null
		// instead.
		File	eFile=new File(file.getParentFile().getAbsolutePath()+"/"+ENCRY_PRE+CipherUtils.md5(file.getName()));
		File decryFile=new File(decryPath);
		try { 
			FileInputStream in = new FileInputStream(eFile);
			byte[] code =MM.getBytes();
			byte[] buffer = new byte[1024];
			int len;
			FileOutputStream outputStream=new FileOutputStream(decryFile);
			while((len = in.read(buffer))!=-1){
				for(int j=0;j<code.length;j++){
					buffer[j]=(byte) (buffer[j]^code[j]);
				}
				outputStream.write(buffer,0,len);  		
			}
			outputStream.close();
			in.close();
			return decryFile;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
	/**
	 * In-memory form of the decryption above, returning the bytes rather than a file, or null on
	 * any exception.
	 */
	public static byte[] Decrypt(File file){
		File	eFile=new File(file.getParentFile().getAbsolutePath()+"/"+ENCRY_PRE+CipherUtils.md5(file.getName()));
		try { 
			FileInputStream in = new FileInputStream(eFile);
			byte[] code =MM.getBytes();
			byte[] buffer = new byte[1024];
			int len;
			ByteArrayOutputStream outputStream=new ByteArrayOutputStream();
			while((len = in.read(buffer))!=-1){
				for(int j=0;j<code.length;j++){
					buffer[j]=(byte) (buffer[j]^code[j]);
				}
				outputStream.write(buffer,0,len);  		
			}
			outputStream.close();
			in.close();
			return outputStream.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	
}
