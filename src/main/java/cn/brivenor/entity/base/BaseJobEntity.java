package cn.brivenor.entity.base;

/**
 * 调度任务实体
 */
public class BaseJobEntity extends AdminOptBaseEntity {
}
