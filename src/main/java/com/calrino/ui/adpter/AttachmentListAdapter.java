/*
 * Shows a list of attachments with an icon chosen from the file name's extension, the decoded
 * name, a size and a formatted creation time. Image attachments load a remote thumbnail whose URL
 * is built from the attachment's md5 and the session key in Setting; other types map to bundled
 * icons. The class also offers two file helpers, savaBitmap and copyFile, which write to local
 * paths and report errors only by printing them. Data updates follow the same pattern as the other
 * adapters: pass a new list to refresh(ArrayList), or mutate the current list and call refresh().
 */
package com.calrino.ui.adpter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrino.android.R;
import com.calrino.android.iKnowingApplication;
import com.calrino.model.Attachment;
import com.calrino.utils.Setting;
import com.calrino.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class AttachmentListAdapter extends BaseAdapter {
	private ArrayList<Attachment> data;
	private Context mContext;
	protected LayoutInflater mInflater;

	String paString = null;
	Handler handler = null;
	/**
	 * Holds whichever row was bound last, because getView overwrites it on every call.
	 */
	public ViewHolder holder = null;

	public AttachmentListAdapter(Context context, ArrayList<Attachment> data, Handler handler) {
		this.data = data;
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 保存文件
	public void savaBitmap(Bitmap bitmap, String filename) {
		// The file is created if missing. If opening the stream fails the error is only printed
		// and nothing is written.
		File f = new File(filename);
		FileOutputStream fOut = null;
		try {
			f.createNewFile();
			fOut = new FileOutputStream(f);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// Writes a lossless PNG into the open stream. Flush and close errors below are printed and
		// otherwise ignored.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		try {
			fOut.flush();
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_attachment_item, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.atticon);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.size = (TextView) convertView.findViewById(R.id.size);
			holder.createtime = (TextView) convertView.findViewById(R.id.creatime);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (data != null && data.size() != 0) {
			// If the position is out of range, get throws and the row is returned as it was
			// inflated or recycled.
			try {
				Utils.showMsg("a~" + data.get(position));

			} catch (Exception e) {
				return convertView;
			}

			// The name is parsed as HTML and flattened to plain text, so an entity such as &amp;
			// is displayed as &.
			holder.name.setText(String.valueOf(Html.fromHtml(String.valueOf(data.get(position).getName()))));

			// Bold, single-line, middle-ellipsized styling is applied again on every bind;
			// truncating in the middle keeps the extension visible on long names.
			TextPaint tp = holder.name.getPaint();

			tp.setFakeBoldText(true);
			holder.name.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			holder.name.setSingleLine(true);

			// The icon is picked from the raw name, not the decoded one, with case-sensitive
			// suffix tests. For example, "report.docx" gets the doc icon, while "PHOTO.JPG"
			// matches no test and gets the unknown icon.
			String typeString = String.valueOf(data.get(position).getName());

			if (typeString.endsWith(".png") || typeString.endsWith(".bmp") || typeString.endsWith(".jpg")
					|| typeString.endsWith(".jpeg") || typeString.endsWith(".gif")) {
				Attachment attachment = data.get(position);
				String url = "https://api-host.example/app-api/richnote/res/"+attachment.getMd5()+"/download.xml?skey="+Setting.SKEY;
				iKnowingApplication.mPhotoBitmap.display(holder.icon, url);
			} else if (typeString.endsWith(".doc") || typeString.endsWith(".docx")) {
				holder.icon.setImageResource(R.drawable.doc_icon_1);
			} else if (typeString.endsWith(".xls") || typeString.endsWith(".xlsx")) {
				holder.icon.setImageResource(R.drawable.xls_icon_1);
			} else if (typeString.endsWith(".ppt") || typeString.endsWith(".pptx")) {
				holder.icon.setImageResource(R.drawable.ppt_icon_1);
			} else if (typeString.endsWith(".pdf")) {
				holder.icon.setImageResource(R.drawable.pdf_icon_1);
			} else if (typeString.endsWith(".txt")) {
				holder.icon.setImageResource(R.drawable.txt_icon_1);
			} else if (typeString.endsWith(".rtf")) {
				holder.icon.setImageResource(R.drawable.rtf_icon_1);
			} else if (typeString.endsWith(".apk")) {
				holder.icon.setImageResource(R.drawable.run_icon_1);
			} else if (typeString.endsWith(".html") || typeString.endsWith(".xml") || typeString.endsWith(".htm")) {
				holder.icon.setImageResource(R.drawable.html_icon_1);
			} else if (typeString.endsWith(".amr") || typeString.endsWith(".mp3") || typeString.endsWith(".wav")
					|| typeString.endsWith(".ilbc") || typeString.endsWith(".m4a")) {
				holder.icon.setImageResource(R.drawable.luyin_icon_1);
			} else {
				holder.icon.setImageResource(R.drawable.unkonw_icon_1);
			}

			// The stored size is shown with "kb" appended and no unit conversion, so 120 becomes
			// "120kb".
			holder.size.setText(data.get(position).getSize() + "kb");
			holder.createtime.setText(Utils.formatter(data.get(position).getCreateTime()));
		}

		return convertView;
	}

	/**
	 * Copies a file in 1444-byte chunks. If the source is missing, newPath is left untouched and
	 * nothing is reported.
	 */
	public void copyFile(String oldPath, String newPath) {
		try {
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(oldPath);
			if (oldfile.exists()) {
				InputStream inStream = new FileInputStream(oldPath);
				FileOutputStream fs = null;
				try {
					fs = new FileOutputStream(newPath);
					byte[] buffer = new byte[1444];
					while ((byteread = inStream.read(buffer)) != -1) {
						bytesum += byteread;
						// Logs the running byte total after each chunk, for example 1444, then
						// 2888, then the final sum including a partial chunk.
						Utils.showMsg(bytesum);
						fs.write(buffer, 0, byteread);
					}
				} finally {
					// The nested finally blocks close the input stream even if closing the output
					// stream throws.
					try {
						if (fs != null) {
							fs.close();
						}
					} finally {
						inStream.close();
					}
				}
			}
		} catch (Exception e) {
			Utils.showMsg("复制单个文件操作出错");
			e.printStackTrace();

		}
	}

	public void refresh(ArrayList<Attachment> data) {
		this.data = data;
		this.notifyDataSetChanged();

	}

	public void refresh() {
		this.notifyDataSetChanged();
	}

	public static class ViewHolder {
		public ImageView icon;
		public TextView name;
		public TextView size;
		public TextView createtime;

	}
}
