package es.ralranor.repository.auth.impl;

import es.ralranor.domain.IEntity;
import es.ralranor.repository.IEntityRepository;
import es.ralranor.repository.IterableEntityRepository;
import es.ralranor.repository.auth.IAuthRepositoryStrategy;
import es.ralranor.repository.auth.RepositoryAction;
import es.ralranor.repository.auth.RepositoryAuthorization;
import es.ralranor.repository.auth.UnauthorizedActionException;

import java.util.List;

/**
 * Abstract repository layer to wrap original repository to apply a strategy to restrict access to entities
 * 
 * @param <T>
 *            type of the entities handled by the repository
 */
public abstract class BaseAuthRepositoryImpl<T extends IEntity>
		implements IEntityRepository<T>, IterableEntityRepository<T> {
	
	IAuthRepositoryStrategy strategy;
	IEntityRepository<T> proxiedRepository;

	/**
	 * Field initializers have run but no setter has yet, so the strategy is null here. Each
	 * instance therefore starts with ALLOW_ALL until setStrategy replaces it.
	 */
	public BaseAuthRepositoryImpl() {
		if (strategy == null)
			strategy = IAuthRepositoryStrategy.ALLOW_ALL;
	}

	/**
	 * Counts the number of persistent entities
	 * 
	 * @return int total of recorded entities
	 */
	public int countAll() {
		// When READ is granted the restriction is null and is passed on as is. The delegate then
		// receives null as the restriction.
		String restriction = checkReadAuthorized();
		return proxiedRepository.countByRestriction(restriction);
	}

	/**
	 * Count the number of persistent entities that matches with an example
	 * 
	 * @param instance
	 *            of type {T} criteria
	 * @return int total entities by criteria
	 */
	@Override
	public int countByExample(final T instance) {
		// Lookups by example cannot carry a restriction string. A RESTRICTED reply therefore
		// throws instead of returning rows the strategy would have filtered out.
		String restriction = checkReadAuthorized();
		if (restriction != null)
			throw new RuntimeException("Not implemented");
		return proxiedRepository.countByExample(instance);
	}

	/**
	 * Count the number of persistent entities that matches with a restriction
	 * 
	 * @param restriction
	 *            query {@link String}
	 * @return int total entities by restriction
	 */
	@Override
	public int countByRestriction(final String restriction) {
		// The strategy's restriction is appended to the caller's, so callers can only narrow what
		// the strategy allows, never widen it.
		String authRestriction = checkReadAuthorized();
		
		return proxiedRepository.countByRestriction(composeRestriction(restriction, authRestriction));
	}
	
    /**
     * Remove a persistent instance of the repository
     * 
     * @param persistentInstance
     *            is the instance to remove
     */
	@Override
	public void delete(final T persistentInstance) {
		// The restriction is checked before the delegate is called, so a restricted delete never
		// reaches the proxied repository.
		String restriction = checkDeleteAuthorized();
		if (restriction != null)
			throw new RuntimeException("Not implemented");
		proxiedRepository.delete(persistentInstance);
	}
	
	/**
	 * Finds every entity persisted in the system
	 * 
	 * @return {@link List} of the readable entities
	 */
	public List<T> findAll() {
		// Unlike the restriction overloads, this passes only the strategy's restriction, which may
		// be null.
		String restriction = checkReadAuthorized();
		return proxiedRepository.findByRestriction(restriction);
	}
	
	public List<T> findAll(final int firstResult, final int maxResults) {
		String restriction = checkReadAuthorized();
		return proxiedRepository.findByRestriction(restriction, firstResult, maxResults);
	}

	public List<T> findAll(final String orderBy, final boolean isAscending,	final int firstResult, final int maxResults) {
		String restriction = checkReadAuthorized();
		return proxiedRepository.findByRestriction(restriction, orderBy, isAscending, firstResult, maxResults);
	}

	/**
	 * Find all persistent instances of the repository that matches with an example
	 * 
	 * @param instance
	 *            of type {@link T}
	 * @param firstResult
	 *            int number of the first row
	 * @param maxResults
	 *            int number of results
	 * @return {@link List} of entities that matches with the example
	 */
	@Override
	public List<T> findByExample(final T instance, final int firstResult, final int maxResults) {
		String restriction = checkReadAuthorized();
		if (restriction != null)
			throw new RuntimeException("Not implemented");
		return proxiedRepository.findByExample(instance, firstResult, maxResults);
	}

	@Override
	public List<T> findByExample(final T instance, final String orderBy, final boolean isAscending,
            final int firstResult, final int maxResults) {
		String restriction = checkReadAuthorized();
		if (restriction != null)
			throw new RuntimeException("Not implemented");
		return proxiedRepository.findByExample(instance, orderBy, isAscending, firstResult, maxResults);
	}

	/**
	 * Find all persistent instances that matches with an example
	 * 
	 * @param instance
	 *            of type {T}
	 * @return {@link List} of {T} that matches with the parameter
	 */
	@Override
	public List<T> findByExample(final T instance) {
		String restriction = checkReadAuthorized();
		if (restriction != null)
			throw new RuntimeException("Not implemented");
		return proxiedRepository.findByExample(instance);
	}
	
    /**
     * Find instances of the repository that matches with a restriction
     * 
     * @param restriction
     *            query {@link String}
     * @param firstResult
     *            int number of the first row
     * @param maxResults
     *            int number of results
     * @return {@link List} of the {@link T} type
     */
	@Override
	public List<T> findByRestriction(final String restriction, final int firstResult, final int maxResults) {
		String authRestriction = checkReadAuthorized();
		return proxiedRepository.findByRestriction(composeRestriction(restriction, authRestriction), firstResult, maxResults);
	}

	/**
	 * Find instances of the repository that matches with a restriction
	 * 
	 * @param restriction
	 *            query {@link String}
	 * @param orderBy
	 *            field to order by
	 * @param isAscending
	 *            direction of the order (asc / desc)
	 * @param firstResult
	 *            int number of the first row
	 * @param maxResults
	 *            int number of results
	 * @return {@link List} of the {@link T} type
	 */
	@Override
	public List<T> findByRestriction(final String restriction, final String orderBy, final boolean isAscending,
            final int firstResult, final int maxResults) {
		String authRestriction = checkReadAuthorized();
		return proxiedRepository.findByRestriction(composeRestriction(restriction, authRestriction), orderBy, isAscending, firstResult, maxResults);
	}

	/**
	 * Find instances of the repository that matches with a restriction
	 * 
	 * @param restriction
	 *            query {@link String}
	 * @return {@link List} of the {@link T} type
	 */
	@Override
	public List<T> findByRestriction(final String restriction) {
		String authRestriction = checkReadAuthorized();
		return proxiedRepository.findByRestriction(composeRestriction(restriction, authRestriction));
	}
	
	/**
	 * Finds the entity with the given id
	 * 
	 * @param id
	 *            Integer unique identifier of the T registry
	 * @return {@link T}
	 */
	@Override
	public T findEntityById(final Integer id) {
		String restriction = checkReadAuthorized();
		// Id lookups cannot apply a restriction, so any RESTRICTED read reply makes them throw.
		if (restriction != null)
			throw new RuntimeException("Not implemented");
		return proxiedRepository.findEntityById(id);
	}
	
    /**
     * Check if exists at least one entity with the id
     * 
     * @param id
     *            Integer unique identifier of the T registry
     * @return boolean if exist or not
     */
	@Override
	public boolean existsId(final Integer id) {
		String restriction = checkReadAuthorized();
		if (restriction != null)
			throw new RuntimeException("Not implemented");
		return proxiedRepository.existsId(id);
	}
	
	@Override
	public List<T> findByListOfIds(final List<Integer> idEntities) {
		String restriction = checkReadAuthorized();
		if (restriction != null)
			throw new RuntimeException("Not implemented");
		return proxiedRepository.findByListOfIds(idEntities);
	}
	
	/**
	 * Make an instance persistent in the repository
	 * 
	 * @param transientInstance
	 *            {@link T}
	 */
	@Override
	public void persist(T transientInstance) {
		// Shares the CREATE/UPDATE check, so persist succeeds if either action is granted. It
		// throws if the granted reply carries a restriction.
		String restriction = checkCreateOrUpdateAuthorized();
		if (restriction != null)
			throw new RuntimeException("Not implemented");
		proxiedRepository.persist(transientInstance);
	}
	
    /**
     * Make an automatic iterate using a limit based on the length of the result list, starting with startId
     * 
     * @param startId
     *            first id of the iteration
     * @param maxResults
     *            int number of results
     * @return {@link List} of the {@link T} type
     */
	@Override
	public List<T> iterateById(final int startId, final int maxResults) {
		String restriction = checkReadAuthorized();
		if (restriction != null)
			throw new RuntimeException("Not implemented");
		// This wrapper always declares IterableEntityRepository, but the delegate may not
		// implement it. In that case the call fails at runtime after the read check has passed.
		if (proxiedRepository instanceof IterableEntityRepository<?>)
			return ((IterableEntityRepository<T>)proxiedRepository).iterateById(startId, maxResults);
		else 
			throw new UnsupportedOperationException("Repository " + proxiedRepository.getClass() + " must implement " + IterableEntityRepository.class.getSimpleName() + " interface.");
	}
	
	
	//
	// Repository authorization checkers
	//
	
	private String checkCreateOrUpdateAuthorized() {
		RepositoryAuthorization reply = strategy.isActionAuthorized(getRepositoryClass(), RepositoryAction.CREATE);
		if (reply.equals(RepositoryAuthorization.GRANTED))
			return null;
		else if (reply.equals(RepositoryAuthorization.RESTRICTED))
			return strategy.applyRestrictAction(getRepositoryClass(), RepositoryAction.CREATE);
		// CREATE is consulted first and UPDATE only when CREATE is denied, so the first grant or
		// restriction wins. The exception always names CREATE, even though UPDATE was also
		// refused.
		reply = strategy.isActionAuthorized(getRepositoryClass(), RepositoryAction.UPDATE);
		if (reply.equals(RepositoryAuthorization.GRANTED))
			return null;
		else if (reply.equals(RepositoryAuthorization.RESTRICTED))
			return strategy.applyRestrictAction(getRepositoryClass(), RepositoryAction.UPDATE);
		throw new UnauthorizedActionException(getRepositoryClass(), RepositoryAction.CREATE);
		
	}

	/**
	 * Returns null when READ is granted and the strategy's restriction when it is RESTRICTED. Any
	 * other reply throws UnauthorizedActionException. Every read path calls this before touching
	 * the delegate.
	 */
	private String checkReadAuthorized() {
		RepositoryAuthorization reply = strategy.isActionAuthorized(getRepositoryClass(), RepositoryAction.READ);
		if (reply.equals(RepositoryAuthorization.GRANTED))
			return null;
		else if (reply.equals(RepositoryAuthorization.RESTRICTED))
			return strategy.applyRestrictAction(getRepositoryClass(), RepositoryAction.READ);
		throw new UnauthorizedActionException(getRepositoryClass(), RepositoryAction.READ);
	}

	/**
	 * Same contract as the read check, but for DELETE.
	 */
	private String checkDeleteAuthorized() {
		RepositoryAuthorization reply = strategy.isActionAuthorized(getRepositoryClass(), RepositoryAction.DELETE);
		if (reply.equals(RepositoryAuthorization.GRANTED))
			return null;
		else if (reply.equals(RepositoryAuthorization.RESTRICTED))
			return strategy.applyRestrictAction(getRepositoryClass(), RepositoryAction.DELETE);
		throw new UnauthorizedActionException(getRepositoryClass(), RepositoryAction.DELETE);
	}
	
	/**
	 * Merges a caller restriction with the strategy's restriction. Null means "no restriction" on
	 * either side. For example, "a=1 OR b=2" with "owner=5" gives "(a=1 OR b=2) AND (owner=5)". The
	 * parentheses keep an OR on either side from escaping the AND.
	 */
	private String composeRestriction(String restriction,
			String authRestriction) {
		// A granted action yields no extra restriction to append
		if (authRestriction == null)
			return restriction;
		if (restriction == null)
			return authRestriction;
		return "(" + restriction + ") AND (" + authRestriction + ")";
	}
	
	/**
	 * Strategies key their decisions on the delegate's runtime class, not on this wrapper. Every
	 * check therefore needs proxiedRepository to be set first, or getClass() throws
	 * NullPointerException.
	 */
	private Class<?> getRepositoryClass() {
		return this.proxiedRepository.getClass();
	}
	//
	// Getters & Setters
	//
	
	public IEntityRepository<T> getProxiedRepository() {
		return proxiedRepository;
	}

	public void setProxiedRepository(IEntityRepository<T> proxiedRepository) {
		this.proxiedRepository = proxiedRepository;
	}

	public IAuthRepositoryStrategy getStrategy() {
		return strategy;
	}

	/**
	 * Setting null here makes every later check throw NullPointerException, because the
	 * constructor default applies only once.
	 */
	public void setStrategy(IAuthRepositoryStrategy strategy) {
		this.strategy = strategy;
	}

}
