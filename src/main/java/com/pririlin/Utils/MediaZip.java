package com.pririlin.Utils;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

// Creates a ZIP archive
 
public class MediaZip {
     
        private Context _context;
        private ArrayList _files; //the array that contains the source
        private String _zipFile; //String path of destination
        private FileOutputStream dest; //FileOutputStream dest destination
        private FileInputStream[] _filesin;
     
        /**
         * Used both as the BufferedInputStream size and as the read length in doZip, so it must
         * not exceed the length of the read buffer there.
         */
        private static final int BUFFER = 2048;
 
        /**
         * Constructor
         *
         * @param files
         *            the file list as a ArrayList
         * @param zipFile
         *            the location of the zip file as a String
         * @param _context
         */
        public MediaZip(ArrayList files, String zipFile, Context _context) throws IOException {
            // The archive is written during construction. zipFile is resolved relative to the
            // external storage root.
            _files = files;
            _zipFile = zipFile;
            this._context = _context;
            doExtZip();
        }
         
        /**
         * Constructor
         *
         * @param files
         *            the file list as a ArrayList
         * @param dest
         */
        public MediaZip(ArrayList files, FileOutputStream dest) throws IOException {
            // The archive is written to dest during construction. Closing the ZipOutputStream also
            // closes dest.
            _files = files;
            this.dest = dest;
            doZip();
        }
        
        public MediaZip(FileInputStream[] fileInputStreams, String zipFile) throws IOException {
        	this._filesin = fileInputStreams;
        	this._zipFile = zipFile;
        	doZip();
        }
     
        //the method responcible for externally storing the ZIP
        private void doExtZip() throws IOException {
        	byte[] buffer = new byte[BUFFER];
        	FileOutputStream dest = new FileOutputStream(Environment.getExternalStorageDirectory() +
                     File.separator + _zipFile);
        	ZipOutputStream out = new ZipOutputStream(dest);
        	for(int i=0;i<_files.size();i++){	
                FileInputStream in = new FileInputStream(_files.get(i).toString());
                // The entry name is the text after the last "/". A path without "/" keeps its full
                // name, because lastIndexOf returns -1 and -1 + 1 = 0. Base names must be unique,
                // since ZipOutputStream rejects a repeated entry name.
                out.putNextEntry(new ZipEntry(_files.get(i).toString().substring(_files.get(i).toString().lastIndexOf("/")+1)));
                int len;
                while((len = in.read(buffer)) > 0){
                        out.write(buffer, 0, len);
                }
                out.closeEntry();
                in.close();
        		}
        	out.close();
        }
 
        //the method responcible for ZIPing the media
        private void doZip() throws IOException {
            try {
                // Create a buffer for reading the files
                byte[] buf = new byte[BUFFER];
         
                // create the ZIP file
                final ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(dest)); 	
                
              //compress all files one by one
                for(int i=0;i<_files.size();i++){	
                 FileInputStream fi = new FileInputStream(_files.get(i).toString());
                 BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);
                 out.putNextEntry(new ZipEntry(_files.get(i).toString().substring(_files.get(i).toString().lastIndexOf("/")+1)));
                 int count;
                 // Reads at most BUFFER bytes into buf, so buf must be at least BUFFER long (both
                 // are 2048).
                 while((count = origin.read(buf, 0, BUFFER)) != -1) {
                         out.write(buf, 0, count);
                 }
         
                 //close the file
                 origin.close();
                }
              //close the ZIP file
              out.close();
             }catch(Exception e) {
        		 e.printStackTrace();
        		 throw e;
             }
          }
        
        
        /**
         * Copies until end of stream and closes neither stream.
         */
        private void copyFile(InputStream in, OutputStream out) throws IOException {
            byte[] buffer = new byte[1024];
            int read;
            while((read = in.read(buffer)) != -1){
              out.write(buffer, 0, read);
            }
        }
}
