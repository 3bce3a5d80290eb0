/* One step of an early-warning run; the engine runs its steps in order on the run's context. Steps keep no state. */
package kd.hr.hrcs.bussiness.domain.service.earlywarn.engine.action;

import kd.hr.hrcs.bussiness.domain.service.earlywarn.model.EarlyWarnContext;

public interface IEarlyWarnAction {
    void execute(EarlyWarnContext context, EngineLog log);
}
