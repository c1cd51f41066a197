/*
 * Downloads the URL of a HttpConnection on a worker thread. It recreates the temporary file and
 * buffers the whole response in memory. It writes the bytes to the temporary path, renames that
 * file onto the target path, and reports EVENT_ON_FINISH_FILE through the connection's listener.
 * The stopped flag is polled during the read and checked again before writing, so a stop writes no
 * file and sends no finish event.
 */
package com.torbedor.iReader.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class FileDownloadTask implements Runnable
{
	private HttpConnection httpConnection;

	FileDownloadTask(HttpConnection httpConnection)
	{
		this.httpConnection = httpConnection;
	}

	@Override
	public final void run()
	{
		InputStream in = null;
		try
		{
			File file = new File(httpConnection.tempFilePath);

			if (file.exists()) 
				file.delete();
			
			// The old temporary file is deleted first, so a stopped or failed run never leaves
			// bytes from an earlier download at this path.
			file.createNewFile();

			in = httpConnection.openResponseStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();

			int total = 0;
			int count = 0;
			byte[] buffer = new byte[1024];
			while ((count = in.read(buffer, 0, 1024)) > 0 && httpConnection.stopped == false)
			{
				bos.write(buffer, 0, count);
				total += count;
			}

			// A body of zero bytes skips the write, the rename and every event, and ends with only
			// the closes below.
			if (total > 0 && httpConnection.stopped == false)
			{
				FileOutputStream outputStream = new FileOutputStream(file);
				try
				{
					outputStream.write(bos.toByteArray());
				}
				finally
				{
					outputStream.close();
				}

				String tempPath = httpConnection.tempFilePath;
				File tempFile;
				boolean tempFileExists = !HttpUtils.isEmpty(tempPath)
						&& !(tempFile = new File(tempPath)).isDirectory() && tempFile.exists();

				if (tempFileExists)
				{
					String filePath = httpConnection.filePath;
					if (!HttpUtils.isEmpty(tempPath) && !HttpUtils.isEmpty(filePath))
					{
						// 用临时文件替换目标文件
						HttpUtils.deleteFile(filePath);
						File source = new File(tempPath);
						File target = new File(filePath);
						File parentFile = target.getParentFile();
						if (!parentFile.exists())
							parentFile.mkdirs();
						// renameTo signals failure by returning false, so it is turned into an
						// IOException to reach the catch and its EVENT_ON_ERROR.
						if (!source.renameTo(target))
							throw new IOException("Rename to target file failed");
					}
					if (httpConnection.listener != null)
						httpConnection.listener.onHttpEvent(null,
								HTTP.EVENT_ON_FINISH_FILE, httpConnection.filePath);
				}
				else if (httpConnection.stopped == false
						&& httpConnection.listener != null)
				{
					httpConnection.listener.onHttpEvent(null,
							HTTP.EVENT_ON_ERROR,
							"File Path is Null error!");
				}
			}

			in.close();
			httpConnection.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (httpConnection.listener != null)
				httpConnection.listener.onHttpEvent(null,
						HTTP.EVENT_ON_ERROR, httpConnection.filePath);
			try
			{
				if (in != null)
					in.close();
			}
			catch (Exception ignored)
			{
			}
			try
			{
				httpConnection.close();
			}
			catch (Exception ignored)
			{
			}
		}
	}
}
