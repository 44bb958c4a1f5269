/*
 * Pairs a folder name with the list of image paths in it; the list is stored and returned as the
 * same reference, so callers share and can change it.
 */
package smc.ng.activity.photo.album;

import java.util.ArrayList;

/**
 * 图片文件夹: 名称与其中图片的路径
 */
public class PhotoFolder {
	private String folderName;
	private ArrayList<String> paths;

	public PhotoFolder(String folderName, ArrayList<String> paths) {
		this.folderName = folderName;
		this.paths = paths;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public ArrayList<String> getPaths() {
		return paths;
	}
}
