/*
 * Holds report settings assembled through the nested Builder: each setter stores a value and
 * returns the builder for chaining, and build copies the builder's current fields into a new
 * ReportOptions.
 */
package com.dianping.core;

/**
 * 上报设置
 */
public class ReportOptions {

	/**
	 * label标记
	 */
	private final String label;

	/**
	 * 是否记录详细信息
	 */
	private final boolean verbose;

	/**
	 * 是否关闭自定播报
	 */
	private final boolean silent;

	/**
	 * 目标Class类
	 */
	private final Class<?> targetClass;

	/**
	 * 是否开启，默认不开启
	 */
	private boolean enabled;

	/**
	 * Copies each builder field at construction, so builder calls made after build do not change
	 * options already built.
	 */
	private ReportOptions(Builder builder) {
		enabled = builder.enabled;
		label = builder.label;
		verbose = builder.verbose;
		silent = builder.silent;
		targetClass = builder.targetClass;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getLabel() {
		return label;
	}

	public boolean isVerbose() {
		return verbose;
	}

	public boolean isSilent() {
		return silent;
	}

	public Class<?> getTargetClass() {
		return targetClass;
	}

	public static class Builder {

		private boolean enabled = false;
		private String label = "";
		private boolean verbose = false;
		private boolean silent = false;
		private Class<?> targetClass = null;

		public Builder setEnabled(boolean enabled) {
			this.enabled = enabled;
			return this;
		}

		public Builder setVerbose(boolean verbose) {
			this.verbose = verbose;
			return this;
		}

		public Builder setSilent(boolean silent) {
			this.silent = silent;
			return this;
		}

		/**
		 * Choosing a target class also sets label to null, replacing the builder's default label.
		 */
		public Builder setTargetClass(Class<?> clz) {
			this.targetClass = clz;
			this.label = null;
			return this;
		}

		public ReportOptions build() {
			ReportOptions options = new ReportOptions(this);
			return options;
		}
	}

}
