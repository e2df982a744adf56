/*
 * Static helpers that move notes, categories and files between the device and the notes API:
 * multipart uploads through commons-httpclient, downloads streamed through HttpURLConnection into
 * files under the Constants directories, and form posts through the package's HttpClient. Every
 * call authenticates with the static Setting.SKEY, so it must already hold a valid key. Uploads
 * return a boolean or the raw response text, null on failure. Downloads return a local path or the
 * marker "404", or a boolean, and a server 404 becomes FileNotFoundException unless the caller
 * catches it. newDownloadFile also records its final file path in the shared Setting.endName.
 */
package com.calrino.network;

import android.util.Log;

import com.calrino.model.Attachment;
import com.calrino.utils.Constants;
import com.calrino.utils.ImageTools;
import com.calrino.utils.MD5Util;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;
import org.apache.commons.lang.StringUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * HTTP client 工具类。
 */
public class HttpUtil {
	private static final String TAG = "HttpUtil";
	/**
	 * 后台服务接口地址
	 */
	private static final String API_DOMAIN = "https://www.notes-api.example/api/";

	/**
	 * 登录URL
	 */
	private static final String loginUrl = API_DOMAIN + "login.xml";

	/**
	 * rsync的request接口的URL
	 */
	private static final String requestUrl = API_DOMAIN
			+ "rsync/request.xml?skey=";

	/**
	 * 上传资源文件接口
	 * 
	 * @param uid
	 *            用户id
	 * @param noteId
	 *            note id
	 * @param filePath
	 *            文件路径
	 * @return 上传是否成功
	 */
	public static boolean uploadResource(int uid, String noteId,
			String filePath) {
		// The note id goes into the path; the skey travels as a multipart field, not in the query
		// string.
		String url = API_DOMAIN + "rsync/resource/" + noteId
				+ "/upload.xml";
		return uploadFile(url, filePath);
	}

	/**
	 * No instances; every member is static.
	 */
	private HttpUtil() {

	}

	/**
	 * 上传附件接口
	 * 
	 * @param uid
	 *            用户id
	 * @param att
	 *            {@link Attachment} 对象
	 * @return 上传是否成功
	 */
	public static boolean uploadAttachment(int uid, Attachment att) {
		boolean flag = false;
		// A null attachment is only logged and returns false without any request.
		if (att == null) {
			Log.e(TAG, "upload attachment 时传入参数不能为空!");
		} else {
			String noteId = att.getNoteId();
			String url = API_DOMAIN + "rsync/attachment/" + noteId
					+ "/upload.xml";
			String filePath = Constants.ATTACHMENT_DIR_PATH + "/"
					+ noteId + "/" + att.getName();
			Utils.showMsg("filePath->" + filePath);
			flag = uploadFile(url, filePath);
		}
		return flag;
	}

	/**
	 * 功能类 File 上传
	 * 
	 * @param url
	 * @param file
	 * @return 服务器返回200时为true
	 */
	private static boolean uploadFile(String url, String file) {

		// Starts true and turns false on any status other than 200 (a 201 counts as failure) or on
		// any exception, including a missing local file.
		boolean isSuccess = true;

		try {

			File f = new File(file);
			PostMethod filePost = new PostMethod(url);

			// 使用标准的SSL Socket工厂，数据通过HTTPS连接，
			// 并检查证书

			Part[] parts = { new StringPart("skey", Setting.SKEY),
					new FilePart("file", f) };

			filePost.setRequestEntity(new MultipartRequestEntity(parts,
					filePost.getParams()));

			// registerProtocol is process-wide, so every later commons-httpclient request for
			// https uses this socket factory on port 443.
			Protocol myhttps = new Protocol("https",
					new SSLProtocolSocketFactory(), 443);

			Protocol.registerProtocol("https", myhttps);

			org.apache.commons.httpclient.HttpClient client = new org.apache.commons.httpclient.HttpClient();

			int status = client.executeMethod(filePost);

			if (!(status == 200)) {
				isSuccess = false;
			}

		} catch (IOException e) {
			e.printStackTrace();
			isSuccess = false;
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		}
		return isSuccess;

	}

	/**
	 * 下载服务器端的附件，并保存到本地
	 * 
	 * @param uid
	 *            用户id
	 * @param attachment
	 *            {@link Attachment} 对象
	 * @return 本地文件路径，下载失败时为"404"
	 * @throws IOException
	 */
	public static String downloadAttachment(String uid, Attachment attachment)
			throws IOException {

		boolean flag = false;
		// A null attachment throws instead of returning "404", unlike the download failures below.
		if (attachment == null) {
			throw new IOException("传入attachment不能为空");
		} else {
			String url = API_DOMAIN + "/attachment/"
					+ attachment.getAttachmentId() + "/download.xml?skey="
					+ Setting.SKEY;

			// Only the part before "?skey=" is passed to showMsg, so the key stays out of that
			// message; the marker is always present, so indexOf never returns -1.
			Utils.showMsg(url.substring(0, url.indexOf("?skey=")));
			// 这里需要指定默认附件的存储路径，方便在存储数据库的时候能正确查找附件
			String filePath = Constants.ATTACHMENT_DIR_PATH
					+ attachment.getNoteId() + "/" + attachment.getName();
			// Removing '#' and '%' turns a name like "a#b%.png" into "ab.png"; the same stripping
			// is applied to the name given to ImageTools so both refer to one file.
			filePath = filePath.replace("#", "");
			filePath = filePath.replace("%", "");

			File file = new File(filePath);

			// An existing file is not downloaded again; only its size is logged and the same path
			// is returned.
			if (file.exists() == false) {

				try {
					flag = downloadFile(url, filePath, attachment.getNoteId());
					if (flag == true) {

						try {

							// The note id must parse as a long; a NumberFormatException is not
							// caught here and leaves the method even though the download
							// succeeded.
							ImageTools.saveMyBitmap(
									attachment.getNoteId(),
									attachment.getName().replace("#", "")
											.replace("%", ""),
									Utils.generateAttachmentPath(
											Long.parseLong(attachment
													.getNoteId()),
											attachment.getName()
													.replace("#", "")
													.replace("%", "")));
							Utils.showMsg(attachment.getNoteId()
									+ "<>"
									+ attachment.getName()
									+ "<>"
									+ Utils.generateAttachmentPath(
											Long.parseLong(attachment
													.getNoteId()),
											attachment.getName()));

						} catch (IOException e) {

							e.printStackTrace();
						}
					} else {

						// Callers must compare the returned path to "404" to detect a failed or
						// missing download.
						filePath = "404";
					}

				} catch (FileNotFoundException e) {
					Log.e(TAG, e.toString());
					filePath = "404";
				}
			} else {
				try {
					long length = getFileSizes(file);
					Utils.showMsg(String.valueOf(length));
				} catch (Exception e) {

					e.printStackTrace();
				}
			}

			return filePath;
		}
	}

	/**
	 * The existence check and the returned value use filePath as given, while newDownloadFile
	 * writes to filePath plus the extension from the server, recorded in Setting.endName.
	 */
	public static String downloadAttachmentByMd5(String md5, String filePath)
			throws IOException {

		String url = API_DOMAIN + "richnote/res/" + md5
				+ "/download.xml?skey=" + Setting.SKEY;

		Utils.showMsg(url.substring(0, url.indexOf("?skey=")));
		File file = new File(filePath);

		boolean _flag = false;
		try {
			if (file.exists() == false) {
				_flag = newDownloadFile(url, filePath, "");
				if (_flag == false) {
					filePath = "404";
				}
			}
		} catch (FileNotFoundException e) {
			filePath = "404";
		}
		return filePath;
	}

	/**
	 * Returns available() bytes for an existing file; for a missing file it creates an empty one
	 * and returns 0, throwing if the parent directory does not exist.
	 */
	public static long getFileSizes(File f) throws Exception {
		long size = 0;
		if (f.exists()) {

			FileInputStream fis = null;

			fis = new FileInputStream(f);

			try {
				size = fis.available();
			} finally {
				fis.close();
			}

		} else {

			f.createNewFile();
			Utils.showMsg("文件不存在");
		}

		return size;
	}

	/**
	 * 下载服务器端的资源文件，并保存到本地
	 * 
	 * @param resUrl
	 * @param uid
	 *            用户id
	 * @param noteId
	 *            note id
	 * @return 下载是否成功
	 * @throws IOException
	 */
	public static boolean downloadResource(String resUrl, int uid,
			String noteId) throws IOException {
		// Null and empty URLs both throw before any request.
		if (StringUtils.isEmpty(resUrl)) {
			throw new IOException("resUrl不能为空!");
		}
		// Takes the text after the last '/', e.g. ".../res/abc.png" gives "abc.png"; a URL without
		// '/' yields the whole string.
		String name = resUrl.substring(resUrl.lastIndexOf("/") + 1);
		String filePath = Constants.RESOURCE_DIR_PATH + "/"
				+ noteId + "/" + name;
		return downloadFile(resUrl, filePath, noteId);
	}

	/**
	 * 功能类 File 下载
	 * 
	 * @param fileUrl
	 * @param filePath
	 * @return 下载是否成功
	 * @throws FileNotFoundException
	 */
	private static boolean downloadFile(String fileUrl, String filePath,
			String note) throws FileNotFoundException {

		// Creates the parent directories, then overwrites filePath with the response body; returns
		// false on malformed URLs and I/O errors, and throws FileNotFoundException for a 404.
		boolean retval = false;
		InputStream is = null;
		OutputStream out = null;
		try {
			File file = new File(filePath);
			if (!(file.getParentFile().exists())) {
				file.getParentFile().mkdirs();
			}

			URL url = new URL(fileUrl);
			HttpURLConnection uc;
			try {
				// for http & https
				uc = (HttpsURLConnection) url.openConnection();
				try {
					KeyStore trustStore = KeyStore.getInstance(KeyStore
							.getDefaultType());
					trustStore.load(null, null);

					((HttpsURLConnection) uc).setSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
				} catch (KeyStoreException e) {
					e.printStackTrace();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (CertificateException e) {
					e.printStackTrace();
				}
			} catch (ClassCastException e) {
				uc = (HttpURLConnection) url.openConnection();// for http
			}

			uc.connect();

			int respCode = uc.getResponseCode();
			// Only 404 is mapped here; other statuses go on to getInputStream, and an exception
			// from it falls into the catches below.
			if (respCode == 404) {
				throw new FileNotFoundException();
			}

			is = uc.getInputStream();

			out = new FileOutputStream(filePath);

			int len = -1;
			// Copies in 40 KB chunks until read returns -1 at end of stream.
			byte[] buffer = new byte[1024 * 40];
			while (true) {
				len = is.read(buffer, 0, buffer.length);
				if (len == -1) {
					break;
				}
				out.write(buffer, 0, len);
			}

			retval = true;
		} catch (MalformedURLException e1) {
			retval = false;
		} catch (FileNotFoundException e) {
			// A FileNotFoundException from opening the local output file is also reported with
			// this remote-resource message.
			throw new FileNotFoundException("网络资源不存在 : " + fileUrl);
		} catch (IOException e) {
			// The partial file is deleted only if the output stream was opened, since
			// FileOutputStream is what creates it.
			if (out != null) {
				new File(filePath).delete();
			}
			retval = false;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ex) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException ex) {
				}
			}
		}
		return retval;
	}

	/**
	 * Same flow as downloadFile, but the target is filePath plus the extension taken from the
	 * Content-Disposition header, stored in Setting.endName, and parent directories are created
	 * only after that header is parsed.
	 */
	private static boolean newDownloadFile(String fileUrl, String filePath,
			String note) throws FileNotFoundException {

		boolean retval = false;
		InputStream is = null;
		OutputStream out = null;
		try {
			URL url = new URL(fileUrl);
			HttpURLConnection uc;
			try {
				// for http & https
				uc = (HttpsURLConnection) url.openConnection();
				try {
					KeyStore trustStore = KeyStore.getInstance(KeyStore
							.getDefaultType());
					trustStore.load(null, null);
					((HttpsURLConnection) uc).setSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
				} catch (KeyStoreException e) {
					e.printStackTrace();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (CertificateException e) {
					e.printStackTrace();
				}
			} catch (ClassCastException e) {
				uc = (HttpURLConnection) url.openConnection();// for http
			}

			// Reset before connecting so a path from an earlier download is never reused.
			Setting.endName = "";
			uc.connect();

			try {
				System.out.println("uc->"
						+ uc.getHeaderField("Content-Disposition"));

				String contentString = uc.getHeaderField("Content-Disposition");

				// If the header is absent, the exception is swallowed and Setting.endName stays
				// empty, so opening the output fails and surfaces as FileNotFoundException.
				String filename = contentString.substring(
						contentString.indexOf("filename="),
						contentString.length());

				System.out.println("filename->" + filename);

				String endName = MD5Util.getExtensionName(filename);
				System.out.println("endName->" + endName);
				Setting.endName = endName;

				// The final value is the full target path, e.g. "/x/abc" with extension "jpg"
				// becomes "/x/abc.jpg"; callers read it here to find the file.
				Setting.endName = filePath + "." + endName;

				// 判断文件路径是否存在，不存在就创建
				File file = new File(Setting.endName);
				if (!(file.getParentFile().exists())) {
					file.getParentFile().mkdirs();
				}

			} catch (Exception e) {
				System.out.println("ddd");
			}

			int respCode = uc.getResponseCode();
			if (respCode == 404) {
				throw new FileNotFoundException();
			}

			is = uc.getInputStream();

			out = new FileOutputStream(Setting.endName);

			int len = -1;
			byte[] buffer = new byte[1024 * 40];
			while (true) {
				len = is.read(buffer, 0, buffer.length);
				if (len == -1) {
					break;
				}
				out.write(buffer, 0, len);
			}

			retval = true;
		} catch (MalformedURLException e1) {
			System.out.println("ddd");
			retval = false;
		} catch (FileNotFoundException e) {
			throw new FileNotFoundException("网络资源不存在 : " + fileUrl);
		} catch (IOException e) {
			System.out.println("ddd");
			if (out != null) {
				// Deletes the partial file at the extended path, since that is where the output
				// was opened.
				new File(Setting.endName).delete();
			}
			retval = false;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ex) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException ex) {
				}
			}
		}
		return retval;
	}

	/**
	 * 上传note中的单个资源文件
	 * 
	 * @param resUrl
	 * @param noteId
	 * @param skey
	 * @return
	 */
	private static boolean uploadResource(String resUrl, long noteId,
			String skey) {
		// The result reflects only whether an exception was thrown, not the HTTP status.
		boolean isSuccess = true;

		String url = API_DOMAIN + "rsync/resource/" + noteId + "/upload.xml"
				+ "?skey=" + skey;
		try {
			File f = new File(resUrl);
			PostMethod filePost = new PostMethod(url);

			Part[] parts = { new StringPart("skey", skey),
					new FilePart("file", f) };
			filePost.getParams().setContentCharset("UTF-8");
			filePost.setRequestEntity(new MultipartRequestEntity(parts,
					filePost.getParams()));
			HttpClient client = new HttpClient();
			// The request goes through the package HttpClient with the skey already in the query
			// string of url.
			client.post(url, resUrl);

		} catch (Exception e) {
			Log.e(TAG, e.toString());
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * 上传分类信息
	 * 
	 * @param xml
	 * @return
	 */
	public static String uploadCategory(String xml) {
		// An empty xml only logs; HTTP and I/O failures are swallowed, so null means either case.
		String retval = null;
		if (StringUtils.isEmpty(xml)) {
			Log.e(TAG, "uploadCategory传入xml不能为空");
		} else {
			String url = API_DOMAIN + "rsync/category/upload.xml";
			BasicNameValuePair[] pairs = {
					new BasicNameValuePair("skey", Setting.SKEY),
					new BasicNameValuePair("xml", xml),
					new BasicNameValuePair("gzip", "false") };
			try {
				retval = doPost(url, pairs);
			} catch (HttpException e) {
			} catch (IOException e) {
			}
		}
		return retval;
	}

	/**
	 * 上传note，返回标志时间戳
	 * 
	 * @param xml
	 * @return 服务器响应报文
	 */
	public static String uploadRichNote(String xml) {
		// Also swallows any other exception, so the caller sees only the response text or null.
		String retval = null;
		if (StringUtils.isEmpty(xml)) {
			Log.e(TAG, "UploadRichNote时传入xml不能为空!");
		} else {
			String url = API_DOMAIN + "rsync/note/upload.xml";
			BasicNameValuePair[] pairs = {
					new BasicNameValuePair("skey", Setting.SKEY),
					new BasicNameValuePair("xml", xml),
					new BasicNameValuePair("gzip", "false") };
			try {
				retval = doPost(url, pairs);
			} catch (HttpException e) {
			} catch (IOException e) {
			} catch (Exception e) {
			}
		}
		return retval;
	}

	/**
	 * Copies the array into a list for client.post and returns the raw response body.
	 */
	private static String doPost(String url, BasicNameValuePair[] pairs)
			throws HttpException, IOException {

		ArrayList<BasicNameValuePair> pairs2 = new ArrayList<BasicNameValuePair>();
		for (int i = 0; i < pairs.length; i++) {
			pairs2.add(pairs[i]);
		}

		HttpClient client = new HttpClient();
		Response response = client.post(url, pairs2);
		return response.asString();
	}
}
