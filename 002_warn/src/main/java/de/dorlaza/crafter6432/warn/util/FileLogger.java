/*
 * Writes queued text lines to a file on its own thread. Callers hand lines to addEntry from any
 * thread, and run drains the concurrent queue in batches, appending each batch and closing the
 * file again. done only sets a flag; the loop exits once that flag is set and the queue is also
 * empty.
 */
package de.dorlaza.crafter6432.warn.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FileLogger extends Thread{
	
	Queue<String> queue = new ConcurrentLinkedQueue<String>();
	int stp=0;
	File file;
	private volatile boolean threadDone=false;
	public void done(){
		threadDone=true;
	}
	
	
	public FileLogger(File file) throws Exception
	{
		this.file=file;
		if(file==null)
		{
			throw new Exception("File can't not NULL");
		}
		
	}
	public File getFile()
	{
		return file;
	}
	@Override
	public void run()
	{
		
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		FileWriter fw=null;
		try {
		
			while(true)
			{
				if(queue.isEmpty() == false)
				{
					// The file is opened in append mode for each batch, so earlier contents and
					// earlier batches are kept.
					fw = new FileWriter(file,true);
					while(queue.isEmpty() == false)
					{
						String e = queue.poll();
						
						fw.write(e+"\n");
					}
					fw.flush();
					fw.close();
					
				}
				else
				{	if(threadDone)
						return;
					try {
						Thread.sleep(50);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}	
			}
		} catch (IOException e) {
			
			// An IOException ends the thread, and any later entries stay in the queue. The open
			// writer is closed first.
			e.printStackTrace();
			try {
				if (fw != null)
					fw.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		
		
	}
	public void addEntry(String e) 
	{
		queue.offer(e);
		
	}
	
	
}
