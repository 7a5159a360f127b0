/*
 * Bridges java.util.logging to a background file writer: the constructor starts a FileLogger
 * thread, publish queues each formatted record there, and close tells that thread to finish once
 * its queue is empty.
 */
package de.dorlaza.crafter6432.warn.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

public class FileHandler extends Handler{

	FileLogger log;
	SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
	public FileHandler(File file) throws Exception {
		this.log = new FileLogger(file);
		log.start();
	}
	@Override
	public void close() throws SecurityException {
		log.done();
		
	}
	@Override
	public void flush() {
		//not used
		
	}
	public FileLogger getFileLogger(){
		return log;
	}
	@Override
	public synchronized void publish(LogRecord record) {
		
		// Produces lines such as "12:05:09[INFO] text"; the message is taken raw, with no
		// parameter substitution.
		log.addEntry(sdf.format(new Date(record.getMillis()))+"["+record.getLevel().getName()+"] "+record.getMessage());
	}

}
