// Stand-in for the introduction library's slide (not served here).
package com.rubengees.introduction.entity;

public class Slide {
	public String title;
	public String description;
	public int color;

	public Slide a(String title) {
		this.title = title;
		return this;
	}

	public Slide b(String description) {
		this.description = description;
		return this;
	}

	public Slide b(int color) {
		this.color = color;
		return this;
	}
}
