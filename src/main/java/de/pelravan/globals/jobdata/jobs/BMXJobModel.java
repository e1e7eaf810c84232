package de.pelravan.globals.jobdata.jobs;

import de.pelravan.globals.jobdata.BMXJobData;
import de.pelravan.globals.jobdata.LibID;

/**
 * The model of one kind of automation job: it reads a job's parameters and addresses and writes them back.
 */
public abstract class BMXJobModel
{
	protected BMXJobData jobData;

	public void setBMXJobData(BMXJobData jobData)
	{
		this.jobData = jobData;
	}

	public abstract BMXJobData getJobData();

	/**
	 * New job data with these parameters, for the job that was set (its name), or for a new job.
	 */
	protected BMXJobData getJobData(LibID libID, byte[] param)
	{
		if (jobData == null)
			return new BMXJobData(libID, "", false, param);
		return new BMXJobData(libID, jobData.getName(), jobData.isUTF8(), param);
	}
}
