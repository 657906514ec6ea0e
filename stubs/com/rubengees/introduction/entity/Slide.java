// Stand-in for the introduction library's slide (not served here).
package com.rubengees.introduction.entity;

public class Slide {
	public String title;
	public String description;
	public int color;

	public Slide withTitle(String title) {
		this.title = title;
		return this;
	}

	public Slide withDescription(String description) {
		this.description = description;
		return this;
	}

	public Slide withColor(int color) {
		this.color = color;
		return this;
	}
}
