/*
 * Plain data holder for one picture tied to a video: file identifiers, name, size, resolution,
 * usage code and text, image name, type and description, two access paths, the owning video's id
 * and a status, exposed only through getters and setters.
 */
package smc.ng.data.pojo;

public class VideoPicture {
	
	private int id;
	private String dpfileid;
	private String dpfilename;
	private String dpfilesize;
	private String dpresolution;
	/**
	 * dpusagecode, videoid and status are primitive ints, so an unset value reads as 0 and can't
	 * be told apart from a real 0.
	 */
	private int dpusagecode;
	private String dpusagedesc;
	private String imagedesc;
	private String imagename;
	private String imagetype;
	private String portolvisitpath;
	private String visitpath;
	/**
	 * videoid is an int here but a String in VideoMedia, so relating the two needs a conversion.
	 */
	private int videoid;     
	private int status;
	
	
	/**
	 * The accessors read and write their field directly with no validation; the String setters
	 * accept null.
	 */
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getDpfileid() {
		return dpfileid;
	}
	public void setDpfileid(String dpfileid) {
		this.dpfileid = dpfileid;
	}
	public String getDpfilename() {
		return dpfilename;
	}
	public void setDpfilename(String dpfilename) {
		this.dpfilename = dpfilename;
	}
	public String getDpfilesize() {
		return dpfilesize;
	}
	public void setDpfilesize(String dpfilesize) {
		this.dpfilesize = dpfilesize;
	}
	public String getDpresolution() {
		return dpresolution;
	}
	public void setDpresolution(String dpresolution) {
		this.dpresolution = dpresolution;
	}
	public int getDpusagecode() {
		return dpusagecode;
	}
	public void setDpusagecode(int dpusagecode) {
		this.dpusagecode = dpusagecode;
	}
	public String getDpusagedesc() {
		return dpusagedesc;
	}
	public void setDpusagedesc(String dpusagedesc) {
		this.dpusagedesc = dpusagedesc;
	}
	public String getImagedesc() {
		return imagedesc;
	}
	public void setImagedesc(String imagedesc) {
		this.imagedesc = imagedesc;
	}
	public String getImagename() {
		return imagename;
	}
	public void setImagename(String imagename) {
		this.imagename = imagename;
	}
	public String getImagetype() {
		return imagetype;
	}
	public void setImagetype(String imagetype) {
		this.imagetype = imagetype;
	}
	public String getPortolvisitpath() {
		return portolvisitpath;
	}
	public void setPortolvisitpath(String portolvisitpath) {
		this.portolvisitpath = portolvisitpath;
	}
	public String getVisitpath() {
		return visitpath;
	}
	public void setVisitpath(String visitpath) {
		this.visitpath = visitpath;
	}
	public int getVideoid() {
		return videoid;
	}
	public void setVideoid(int videoid) {
		this.videoid = videoid;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}

}
