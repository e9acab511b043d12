/*
 * Immutable course and professor pair, created through the chained Builder; either value is null
 * if its setter was never called.
 */
package com.taltalix.bib;

public interface BibCourseInfo {
	String getCourse();
	String getProfessor();
	
	public class Impl implements BibCourseInfo {

		private final String course;
		private final String professor;

		/**
		 * Private, yet Builder.build can still call it because both classes are nested in the same
		 * interface.
		 */
		private Impl(String course , String professor) {
			this.course = course;
			this.professor = professor;
		}

		public String getCourse() { return course; }

		public String getProfessor() { return professor; }
	}
	
	public class Builder {
		private String course;
		private String professor;

		public Builder withCourse( String course )
		{
			this.course = course;
			return this;
		}

		public Builder withProfessor(String professor)
		{
			this.professor = professor;
			return this;
		}

		public BibCourseInfo build() { return new Impl(course,professor); }
	}
}
