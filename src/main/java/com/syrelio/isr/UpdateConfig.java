/*
 * Holds the settings for fetching updates: an FTP server address, user name, password and file
 * path, plus connection-type and Wi-Fi preference values, all kept as strings. It is Serializable,
 * so an instance can be written out and read back as a whole.
 */
package com.syrelio.isr;

import java.io.Serializable;

public class UpdateConfig implements Serializable{

	/**
	 * A fixed serial version lets saved instances still load after the class is rebuilt, as long
	 * as the fields stay compatible.
	 */
	private static final long serialVersionUID=1420672609912364060L;
	/**
	 * Every setting, including the Wi-Fi yes/no options, is stored as free text, and nothing
	 * checks the values.
	 */
	private String ftpServerAddress,FTPUserName,FTPPassword,filePath,ConnectionType,PublicWiFiAllowed,WiFiNetworksDetails,preferWiFi;
	
	public UpdateConfig(){
		
	}
	/**
	 * Copies each argument into its field as given, so any of them may be null.
	 */
	public UpdateConfig(String ftpServerAddress, String fTPUserName,
			String fTPPassword, String filePath, String ConnectionType,
			String PublicWiFiAllowed, String WiFiNetworksDetails, String preferWiFi) {
		super();
		this.ftpServerAddress = ftpServerAddress;
		FTPUserName = fTPUserName;
		FTPPassword = fTPPassword;
		this.filePath = filePath;
		this.ConnectionType = ConnectionType;
		this.PublicWiFiAllowed = PublicWiFiAllowed;
		this.WiFiNetworksDetails = WiFiNetworksDetails;
		this.preferWiFi = preferWiFi;
		
	}
	public String getFtpServerAddress() {
		return ftpServerAddress;
	}
	public void setFtpServerAddress(String ftpServerAddress) {
		this.ftpServerAddress = ftpServerAddress;
	}
	public String getFTPUserName() {
		return FTPUserName;
	}
	public void setFTPUserName(String fTPUserName) {
		FTPUserName = fTPUserName;
	}
	public String getFTPPassword() {
		return FTPPassword;
	}
	public void setFTPPassword(String fTPPassword) {
		FTPPassword = fTPPassword;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getConnectionType() {
		return ConnectionType;
	}
	public void setConnectionType(String connectionType) {
		ConnectionType = connectionType;
	}
	public String getPublicWiFiAllowed() {
		return PublicWiFiAllowed;
	}
	public void setPublicWiFiAllowed(String publicWiFiAllowed) {
		PublicWiFiAllowed = publicWiFiAllowed;
	}
	public String getWiFiNetworksDetails() {
		return WiFiNetworksDetails;
	}
	public void setWiFiNetworksDetails(String wiFiNetworksDetails) {
		WiFiNetworksDetails = wiFiNetworksDetails;
	}
	public String getPreferWiFi() {
		return preferWiFi;
	}
	public void setPreferWiFi(String preferWiFi) {
		this.preferWiFi = preferWiFi;
	}
	
	
	
}
