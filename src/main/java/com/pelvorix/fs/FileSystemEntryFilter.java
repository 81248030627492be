/*
 * A predicate over FileSystemEntry used by listings; ACCEPT_ALL holds one AcceptAllFilter, which
 * returns true for any entry, null included.
 */
package com.pelvorix.fs;

public interface FileSystemEntryFilter {
	/**
	 * Shared filter that accepts every entry.
	 */
	static public FileSystemEntryFilter ACCEPT_ALL = new AcceptAllFilter();
	
	boolean accept(FileSystemEntry fileEntry);

	
	 class AcceptAllFilter implements FileSystemEntryFilter {

		@Override
		public boolean accept(FileSystemEntry fileEntry) {
			
			return true;
		}
		
	}
}
