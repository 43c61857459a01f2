/*
 * Holds one item of print content: a string, its PrnStrFormat and a list of byte arrays, each kept
 * in a field with its own getter and setter.
 */
package com.symevan;

import java.util.List;

public class PrnStrData 
{
	private String str;
	
	private PrnStrFormat psf;
	
	private List<byte[]> datas;
	
	public String getStr() {
		return str;
	}

	public void setStr(String str) {
		this.str = str;
	}

	public PrnStrFormat getPsf() {
		return psf;
	}

	public void setPsf(PrnStrFormat psf) {
		this.psf = psf;
	}

	public List<byte[]> getDatas() {
		return datas;
	}

	public void setDatas(List<byte[]> datas) {
		this.datas = datas;
	}

}
