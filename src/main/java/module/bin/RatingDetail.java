/*
 * Ratings for a worker: this month's entry, the full list and worker_data.
 */
package module.bin;

import java.util.List;

public class RatingDetail {
	public RatingListDetail this_month;
	public List<RatingListDetail> rate_list;
	public WorkerData worker_data;
}
