package com.pelvorix.fs;

public interface FileFilter2 {
	/**
	 * Shared filter that accepts every entry.
	 */
	static public FileFilter2 ACCEPT_ALL = new AcceptAllFilter();
	
	boolean accept(FileSystemEntry fileEntry);

	
	 class AcceptAllFilter implements FileFilter2 {

		@Override
		public boolean accept(FileSystemEntry fileEntry) {
			
			return true;
		}
		
	}
}
