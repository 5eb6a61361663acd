/*
 * Looks up Elastic Beanstalk application and environment names for dynamic value lists. Each
 * public method turns the filter into a case-insensitive substring regex and the maximum into a
 * positive count. It then builds a client from the input's endpoint properties and keeps the names
 * that match. generateDynamicValuesOutput caps those names and wraps each one. Environment lookup
 * needs an application name from the plugin service context first. Application lookup logs
 * failures and returns an empty output, while environment lookup lets exceptions escape and throws
 * when nothing matches.
 */
package com.ca.cdd.plugins.aws.elasticbeanstalk.services.impl;

import com.amazonaws.services.elasticbeanstalk.AWSElasticBeanstalk;
import com.amazonaws.services.elasticbeanstalk.model.ApplicationDescription;
import com.amazonaws.services.elasticbeanstalk.model.DescribeApplicationsResult;
import com.amazonaws.services.elasticbeanstalk.model.DescribeEnvironmentsRequest;
import com.amazonaws.services.elasticbeanstalk.model.DescribeEnvironmentsResult;
import com.amazonaws.services.elasticbeanstalk.model.EnvironmentDescription;
import com.ca.cdd.plugins.aws.elasticbeanstalk.Constants;
import com.ca.cdd.plugins.aws.elasticbeanstalk.exceptions.InvalidInputException;
import com.ca.cdd.plugins.aws.elasticbeanstalk.objects.Endpoint;
import com.ca.cdd.plugins.aws.elasticbeanstalk.services.DynamicValuesService;
import com.ca.cdd.plugins.aws.elasticbeanstalk.utils.AwsEbPluginUtils;
import com.ca.rp.plugins.dto.model.DynamicValuesInput;
import com.ca.rp.plugins.dto.model.DynamicValuesOutput;
import com.ca.rp.plugins.dto.model.SerializablePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DynamicValuesServiceImpl implements DynamicValuesService {

	private static final Logger logger = LoggerFactory.getLogger(DynamicValuesServiceImpl.class);

	private static final int DEFAULT_MAX_RESULTS = 10;

	/**
	 * Zero or a negative value falls back to the default, so 0 or -3 give 10 while 5 stays 5; this
	 * also keeps Stream.limit from getting a negative argument, which it rejects.
	 */
	private int getMaxResults(int inputMaxResults) {
		return inputMaxResults <= 0 ? DEFAULT_MAX_RESULTS : inputMaxResults;
	}

	/**
	 * An empty or null filter matches everything. Otherwise the match is a case-insensitive
	 * substring test with the filter quoted as literal text, e.g. "prod" becomes (?i).*\Qprod\E.*
	 * and matches "MyProd-App".
	 */
	private String getRegexFilter(String filter) {
		return StringUtils.isEmpty(filter) ? ".*" : String.format("(?i).*%s.*", Pattern.quote(filter));
	}

	// creates DynamicValuesOutput from the list
	private DynamicValuesOutput generateDynamicValuesOutput(List<String> names, int maxResult) {

		// Every pair gets id 0 and the name as its value; limit keeps the first maxResult names in
		// the order received, so 25 matches with maxResult 10 yield 10 pairs.
		List<SerializablePair> outputList = names.stream()
				.map(name -> new SerializablePair(0L, name))
				.limit(maxResult)
				.collect(Collectors.toList());

		// The total is the size of the capped list, not the number of matches before capping, so
		// the example above reports 10.
		return new DynamicValuesOutput(outputList, outputList.size());

	}

	/**
	 * A null context map, a missing entry, a null value or a value whose string form is empty each
	 * raise InvalidInputException.
	 */
	private static String getApplicationFromInput(DynamicValuesInput dynamicValuesInput) {
		Map<String, SerializablePair> contextMap = dynamicValuesInput.getPluginServiceContext();

		if(contextMap == null) {
			throw new InvalidInputException("plugin service context must not be null.");
		}

		SerializablePair contextPair = contextMap.get(Constants.DEPLOY_TASK_APPLICATION_NAME);
		if(contextPair == null || contextPair.getValue() == null || StringUtils.isEmpty(contextPair.getValue().toString())) {

			String msg = String.format("plugin service context must include '%s' entry.", Constants.DEPLOY_TASK_APPLICATION_NAME);
			throw new InvalidInputException(msg);

		}

		return contextPair.getValue().toString();

	}

	@Override
	public DynamicValuesOutput getApplications(DynamicValuesInput dynamicValuesInput, String filter, int maxResult) {

		String regexFilter = getRegexFilter(filter);
		maxResult = getMaxResults(maxResult);

		logger.debug("Get {} Applications with filter {} --> {}", maxResult, filter, regexFilter);

		List<String> appNames = new ArrayList<>();

		try {

			Endpoint endpoint = new Endpoint(dynamicValuesInput.getEndPointProperties());
			AWSElasticBeanstalk ebClient = AwsEbPluginUtils.getAwsEbClient(endpoint);

			DescribeApplicationsResult appsResult = ebClient.describeApplications();
			// The response is already held in appsResult, so the client is released before the
			// names are read.
			ebClient.shutdown();
			List<ApplicationDescription> currentAppNames = appsResult.getApplications();

			logger.debug("Current application names [{}]", currentAppNames);

			// Null descriptions are dropped before matching; matches tests the whole name, and the
			// surrounding .* turn that into a substring test.
			appNames.addAll(currentAppNames
					.stream()
					.filter(Objects::nonNull)
					.filter(app -> app.getApplicationName()
									.matches(regexFilter))
					.map(a -> a.getApplicationName())
					.collect(Collectors.toList()));

		} catch (Exception e) {
			// Only the message is logged, and appNames is filled by the single addAll at the end
			// of the try, so a failure leaves it empty and the caller gets an empty output.
			logger.error(e.getMessage());
		}

		return this.generateDynamicValuesOutput(appNames, maxResult);

	}

	@Override
	public DynamicValuesOutput getEnvironments(DynamicValuesInput dynamicValuesInput, String filter, int maxResult) {

		// The application name is resolved first, so a missing name fails before any client is
		// built.
		String application = getApplicationFromInput(dynamicValuesInput);
		String regexFilter = getRegexFilter(filter);
		maxResult = getMaxResults(maxResult);
		List<String> envNames = new ArrayList<>();

		logger.debug("Get {} environments for application {} with filter {} --> {}",
				maxResult, application, filter, regexFilter);

		Endpoint endpoint = new Endpoint(dynamicValuesInput.getEndPointProperties());
		AWSElasticBeanstalk ebClient = AwsEbPluginUtils.getAwsEbClient(endpoint);

		DescribeEnvironmentsResult describeEnvironmentsResult = ebClient
				.describeEnvironments(new DescribeEnvironmentsRequest().withApplicationName(application));
		ebClient.shutdown();

		List<EnvironmentDescription> environments = describeEnvironmentsResult.getEnvironments();
		logger.debug("All environments with application name [{}] : [{}]", application, environments);

		envNames.addAll(
				environments.stream()
							.filter(Objects::nonNull)
							.map(env -> env.getEnvironmentName())
							.filter(envName -> envName.matches(regexFilter))
							.collect(Collectors.toList()));

		logger.debug("Filtered environments: {}", envNames);

		// An empty filtered result is reported as invalid input, and client exceptions are not
		// caught here either.
		if (envNames.isEmpty()) {
			throw new InvalidInputException(String.format("No environment found under application name [%s]", application));
		}

		return this.generateDynamicValuesOutput(envNames, maxResult);

	}

}
