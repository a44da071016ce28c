/*
 * Builds an HTML report page on external storage from two asset templates and a CSV summary read
 * out of a backup zip. createHtml copies the head template, swapping the style marker line for CSS
 * made from the current DrawStyle colors. It then calls putData to append a table built from the
 * zip entry, and finally copies the tail template, all through one writer. The only state the
 * instance holds is the Context, used for assets, strings and opening the zip.
 */
package jp.co.milarix.backup.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Environment;
import android.text.TextUtils;

import au.com.bytecode.opencsv.CSVReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.zip.ZipException;

import jp.co.milarix.backup.Constants;
import jp.co.milarix.backup.R;
import jp.co.milarix.style.DrawStyle;
import jp.co.milarix.style.DrawStyleUtil;

public class HtmlDataOutput {
	public static final String SCHEME_ASSETS = "file";
	public static final String AUTHORITY_ASSETS = "/android_asset";
	
	public static final String SCHEME_HTTP = "http";
	
	public static final String SCHEME_MARKET = "market";
	
	public static final String PATH_HTML = "html";
	public static final String PATH_CSS = "html/css";
	
	public static final String FILENAME_HTML_INDEX = "content.html";
	public static final String FILENAME_HTML_S = "content_s.html";
	public static final String FILENAME_HTML_E = "content_e.html";
	
	private Context context;
	
	/**
	 * Any template line that contains this marker is replaced whole by the generated style block,
	 * so any other text on that line is dropped.
	 */
	private static final String STYLE_REPLACE_WORDS = "<!-- ##style## -->";
	
	public HtmlDataOutput(Context context) {
		this.context = context;
	}

	/**
	 * The path comes from getHtmlDir, so asking for it also creates the directory if it is absent.
	 */
	public String getHtmlFilePath() {
		File dst = getHtmlDir();
		return dst.getAbsolutePath() + "/" + FILENAME_HTML_INDEX;
	}
	
	/**
	 * The result of mkdirs is ignored, so the File is returned whether or not the directory could
	 * be made.
	 */
	public File getCssDir() {
		File dst = getHtmlDir();
		File css = new File(dst, "css");
		css.mkdirs();
		return css;
	}
	
	/**
	 * The path is rebuilt from the external storage root on every call, and mkdirs runs each time;
	 * it does nothing when the directory already exists.
	 */
	public File getHtmlDir() {
		File dst = new File(Environment.getExternalStorageDirectory(),
				"jsbackup/" + PATH_HTML);
		dst.mkdirs();
		return dst;
	}
	
	/**
	 * Steps run in a fixed order, head template, then data, then tail template, because all three
	 * write into the same stream. Any exception from the assets, the zip or the writer propagates
	 * only after the finally block has closed both reader and writer.
	 */
	public void createHtml(String zipPath, String zipPasswd, int dataGroupType, int dataType) throws ZipException, IOException  {
		DrawStyle drawStyle = DrawStyleUtil.getCurrentStyle(context);
		
		AssetManager assMng = context.getResources().getAssets();
		
		BufferedReader br = null;
		BufferedWriter bw = null;
		try {
			// Passing false truncates any earlier page rather than appending to it.
			OutputStream outputStream = new FileOutputStream(getHtmlFilePath(), false);
			bw = new BufferedWriter(new OutputStreamWriter(outputStream));
			
			InputStream inputStream = assMng.open("html/" + FILENAME_HTML_S);
			br = new BufferedReader(new InputStreamReader(inputStream));
			
			String strLine = null;
 
	        while((strLine = br.readLine()) != null) {
	        	if(strLine.indexOf(STYLE_REPLACE_WORDS) >= 0) {
	        		bw.append("<style type=\"text/css\">");
	        		System.out.println("<style type=\"text/css\">");
	        		bw.append("body { background-color: " + getColor(drawStyle.backgroundColor) + "; color: " + getColor(drawStyle.textColor) + "; }");
	        		bw.append("h1 { color: " + getColor(drawStyle.textColor) + "; }");
	        		bw.append("table,th,td { border-color: " + getColor(drawStyle.borderColor) + ";}");
	        		bw.append("table { background-color: " + getColor(drawStyle.backgroundColor) + ";}");
	        		bw.append("th { background-color: " + getColor(drawStyle.titleHeaderBackColor) + "; color: " + getColor(drawStyle.titleHeaderTextColor) + "; }");
	        		bw.append("td { background-color: " + getColor(drawStyle.surfaceColor) + "; color: " + getColor(drawStyle.textColor) + "; }");
	        		System.out.println("th { background-color: " + getColor(drawStyle.titleHeaderBackColor) + "; color: " + getColor(drawStyle.titleHeaderTextColor) + "; }");
	        		bw.append("</style>");
	        	} else {
	        		bw.append(strLine + "\n");
	        	}
	        }
			
	        // The reader is closed and nulled before putData so the finally block won't close it
	        // again, and so the variable can be reused for the tail template.
	        br.close();
	        br = null;
	        // putData writes nothing at all when the zip file is missing, so the page then has
	        // only the head and tail templates.
	        putData(zipPath, zipPasswd, dataGroupType, dataType, bw);
	        
	        inputStream = assMng.open("html/" + FILENAME_HTML_E);
			br = new BufferedReader(new InputStreamReader(inputStream));
	        while((strLine = br.readLine()) != null) {
        		bw.append(strLine + "\n");
        	}
	        
	    } finally {
	    	if(br != null) {
	    		br.close();
	    	}
	    	// Closing the buffered writer flushes it; without this the end of the page could be
	    	// lost.
	    	if(bw != null) {
	    		bw.close();
	    	}
	    }
	}
	
	/**
	 * Opens the zip through LocalZipSource, giving zip4j's ZipException as java.util.zip's, the
	 * ZipException these outputs declare.
	 */
	public static LocalZipSource openZip(Context context, File file, String zipPasswd)
			throws ZipException, IOException {
		try {
			return LocalZipSource.open(context, file, zipPasswd);
		} catch (net.lingala.zip4j.exception.ZipException e) {
			// initCause keeps the zip4j exception as the cause, so its stack trace is not lost.
			ZipException ze = new ZipException(e.getMessage());
			ze.initCause(e);
			throw ze;
		}
	}

	/**
	 * Alpha is dropped and hex is lower case, e.g. 0xFF336699 becomes "#336699".
	 */
	private String getColor(int color) {
		return String.format("#%02x%02x%02x", 
				Color.red(color), Color.green(color), Color.blue(color));
	}
	
	public String getCsvFile(int type) {
		return AppUtil.getSummaryFileNameForAppData(type);
	}
	
	public String getMediaCsvFile(int dataGroupType, int dataType) {
		return AppUtil.getSummaryFileNameForMedia(dataGroupType, dataType);
	}
	
	/**
	 * Returns a new map holding the constant's entries, so callers can change it without touching
	 * the shared constant.
	 */
	public HashMap<Integer, String> getTargetCsvFile() {
		return new HashMap<Integer, String>(Constants.FILENAME_MAP_SUMMARY_APPDATA);
	}
	
	public HashMap<Integer, String> getTargetMediaCsvFile() {
		return new HashMap<Integer, String>(Constants.FILENAME_MAP_SUMMARY_MEDIA);
	}

	/**
	 * Three outcomes: no zip file writes nothing, a zip without the summary entry writes a "no
	 * data" section, and otherwise the CSV becomes a table whose first row is the header. Only
	 * ZipException and IOException escape, and the zip source is always terminated.
	 */
	public void putData(String zipPath, String zipPasswd, int dataGroupType,
			int dataType,
			BufferedWriter bw) throws ZipException, IOException {
		File file = new File(zipPath);
		if(!file.exists()) {
			return;
		}
		RestoreSource source = null;
		
		InputStream is = null;
		InputStreamReader isr= null;
		boolean isrOpened = false;
		CSVReader cr = null;
		
		String entryPath = AppUtil.getSummaryEntryPath(dataGroupType, dataType);
		// for these data types, the leading columns are not shown
		int noFirstColIndex = 0;
		// For group 64, types 1 and 2 hide the first one or two columns in both header and body;
		// e.g. a row of 4 values with index 2 writes only columns 2 and 3.
		if(dataGroupType == 64) {
			if(dataType == 1) {
				noFirstColIndex = 1;
			} else if(dataType == 2) {
				noFirstColIndex = 2;
			}
		}
		
		try {
			// openZip converts zip4j's exception into java.util.zip.ZipException so it matches
			// this method's throws clause.
			source = openZip(context, file, zipPasswd);
			if (!source.exists(entryPath)) {
				bw.append("<section>");
				bw.newLine();
				bw.append("<h1><span>").append(context.getString(R.string.message_no_data)).append("</span></h1>");
				bw.newLine();
				bw.append("</section>");
				bw.newLine();
				// Returning inside try still runs the finally block, so the zip source is
				// terminated on this path too.
				return;
			}
			is = source.openStreamFor(entryPath);
			cr = AppUtil.createCSVReader(is);

			bw.append("<section>");
			bw.newLine();
			bw.append("<table>");
			bw.newLine();
			// Only the first CSV row is written as th cells; every later row uses td.
			boolean head = true;
			while(true) {
				String[] datas = cr.readNext();
				if(datas == null) {
					break;
				}
				bw.append("<tr>");
				bw.newLine();
				if(head) {
					head = false;
					for (int i = 0; i < datas.length; i++) {
						if(i >= noFirstColIndex) {
							// String.valueOf turns a null cell into the text "null", and
							// htmlEncode escapes markup characters so CSV text cannot alter the
							// page.
							bw.append("<th>" + TextUtils.htmlEncode(String.valueOf(datas[i])) + "</th>");
							bw.newLine();
						}
					}
				} else {
					for (int i = 0; i < datas.length; i++) {
						if(i >= noFirstColIndex) {
							bw.append("<td>" + TextUtils.htmlEncode(String.valueOf(datas[i])) + "</td>");
							bw.newLine();
						}
					}
				}
				bw.append("</tr>");
				bw.newLine();
			}
			bw.append("</table>");
			bw.newLine();
			bw.append("</section>");
			bw.newLine();
			return;
		} catch (ZipException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} finally {
			// Cleanup closes the reader, then the stream, then the zip source; close failures are
			// only printed so they don't replace an exception already in flight.
			if(cr != null) {
				try {
					cr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(isrOpened) {
				try {
					isr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(source != null) {
				try {
					source.terminate();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
